/*
 * Stand-in for the PDF renderer com.github.barteksc.pdfviewer.PDFView, which is not rebuilt: a
 * plain View that draws nothing. fromAsset(name).load() opens that asset; an asset that can't be
 * opened is logged as a load error, as the renderer does. The opened document's name becomes the
 * view's content description.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {

        private final String assetName;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public void load() {
            try (InputStream documento = getContext().getAssets().open(assetName)) {
                setContentDescription(assetName);
            } catch (IOException e) {
                Log.e("PDFView", "load pdf error", e);
            }
        }
    }
}
