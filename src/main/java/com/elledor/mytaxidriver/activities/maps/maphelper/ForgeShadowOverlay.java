/*
 * An empty public class that declares no fields, constructors or methods.
 */
package com.elledor.mytaxidriver.activities.maps.maphelper;

public class ForgeShadowOverlay {
}
