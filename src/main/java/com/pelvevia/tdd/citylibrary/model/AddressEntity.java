package com.pelvevia.tdd.citylibrary.model;

import java.util.List;

/**
 * One region of the bundled address file: a province, a city or a district. The id is the region
 * code (for example "440106"), and list holds the regions one level down (null for a district).
 */
public class AddressEntity {
    private String id;
    private String name;
    private List<AddressEntity> list;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AddressEntity> getList() {
        return list;
    }
}
