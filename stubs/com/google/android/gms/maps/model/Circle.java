// Stand-in for Play services' Circle: a circle held in its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final CircleOptions options;
    private final List<Circle> map;

    public Circle(CircleOptions options, List<Circle> map) {
        this.options = options;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
