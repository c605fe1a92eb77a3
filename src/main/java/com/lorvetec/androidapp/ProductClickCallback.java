package com.lorvetec.androidapp;

/**
* A callback interface that all activities containing associated products must implement. This mechanism allows activities (and additional fragments) to
* be notified of map marker click events.
*/
public interface ProductClickCallback {
   /**
    * Callback for when a product has been selected.
    */
   public void onMarkerClick(ProductMapItem product);
 }
