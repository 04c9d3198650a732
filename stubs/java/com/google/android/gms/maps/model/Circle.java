// Stand-in for Google Play Services maps (not served): a circle on a GoogleMap; it keeps its
// options.
package com.google.android.gms.maps.model;

public final class Circle {

    private final String id;
    private LatLng center;
    private double radius;
    private final int strokeColor;
    private final int fillColor;
    private boolean visible;

    /** Made by GoogleMap.addCircle. */
    public Circle(String id, CircleOptions options) {
        // The stroke width in the options is not kept, so this stub cannot give it back, unlike
        // the library's Circle, which has getStrokeWidth.
        this.id = id;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.visible = options.visible;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    /** Radius in meters. */
    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return "Circle{id=" + id + ", center=" + center + ", radius=" + radius + "}";
    }
}
