/*
 * Stores a contact entry with title, details, phone, email and a sort order, and adds two helpers
 * for how the contacts tab is labeled and drawn. The label comes from the application's strings,
 * preferring a value under the "tab.contacts" key and otherwise using the bundled contacts string
 * resource.
 */
package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;

import java.io.Serializable;

/**
 * Entity mapped to table "CONTACT".
 */
public class Contact implements Serializable {

    private Long identifier;
    private String title;
    private String details;
    private String phone;
    private String email;
    private Integer order;

    public Contact() {
    }

    public Contact(Long identifier, String title, String details, String phone, String email, Integer order) {
        this.identifier = identifier;
        this.title = title;
        this.details = details;
        this.phone = phone;
        this.email = email;
        this.order = order;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    // KEEP METHODS - put your custom methods here

    public String getDefaultName(D6CommunicatorApplication application) {
        // The keyed string is checked first so that a value supplied under "tab.contacts"
        // overrides the packaged text; application must not be null.
        if (application.hasString("tab.contacts")) {
            return application.getString("tab.contacts");
        }
        return application.getString(R.string.contacts);
    }

    /**
     * Returns a drawable resource id rather than an image, so callers load it through Android
     * resources.
     */
    public int getDefaultImage() {
        return R.drawable.contacts_white;
    }
    // KEEP METHODS END
}
