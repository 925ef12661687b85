package com.pelvevia.tdd.citylibrary.view.listener;

import com.pelvevia.tdd.citylibrary.model.AddressEntity;

/**
 * Receives the regions chosen in a CityPicker.
 */
public interface AddressSelectListener {

    /**
     * The three levels chosen, top down. A level the chosen region has no children for is null.
     */
    void onAddressSelected(AddressEntity province, AddressEntity city, AddressEntity district);
}
