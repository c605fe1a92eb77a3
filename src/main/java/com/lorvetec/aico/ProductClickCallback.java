/*
 * Single-method callback that hands an implementer the ProductMapItem of a clicked marker.
 */
package com.lorvetec.aico;

public interface ProductClickCallback {
    public void onMarkerClick(ProductMapItem product);
}
