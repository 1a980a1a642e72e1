/*
 * Plain entity for a REGION row holding an id, a name and a country id. Unlike the locale
 * entities, it names its key id and holds no DAO session, so it resolves no relations.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "REGION".
 */
public class Region implements Serializable {

    private Long id;
    private String name;
    private Long countryId;

    public Region() {
    }

    /**
     * Sets only the key; name and countryId stay null.
     */
    public Region(Long id) {
        this.id = id;
    }

    public Region(Long id, String name, Long countryId) {
        this.id = id;
        this.name = name;
        this.countryId = countryId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }
}
