package com.fenvevan.ajustes;

/**
 * Settings shared by the screens. velocidad 0 writes the worked text letter by letter; any other
 * value shows it at once.
 */
public class Ajustes {

	private static int velocidad;

	public static int getvelocidad(){
		return velocidad;
	}

	public static void setvelocidad(int nuevaVelocidad){
		velocidad=nuevaVelocidad;
	}
}
