/*
 * Serializable data holder for one staff member, whose equality and hash are taken from the id
 * alone, so it can be used in sets and as a map key.
 */
package com.jalronex.tinsecret.chat.sdk.observable;

import java.io.Serializable;

/**
 * A staff member of a service platform.
 */
public class IMServiceMember implements Serializable {

    private Long id;
    private String name;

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

    /**
     * Staff are the same person when their ids are.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof IMServiceMember)) {
            return false;
        }
        Long otherId = ((IMServiceMember) object).getId();
        // Names play no part: two members with the same id but different names are equal, and two
        // members whose ids are both null are equal too.
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Matches equals, so equal members share a hash; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
