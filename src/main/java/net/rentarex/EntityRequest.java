/*
 * Abstract request base that adds an optional entity to CallCallback. clone copies the superclass
 * state and, when an entity is set, replaces the clone's entity with the result of u1_2.l on it.
 * expectContinue reads the first Expect header.
 */
package net.rentarex;

import o9.u1_2;

import ze.i_2;

public abstract class EntityRequest extends CallCallback implements i_2 {

    private ze.e_2 entity;

    public EntityRequest() {
        super();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final EntityRequest clone = (EntityRequest) super.clone();
        if (this.entity != null) {
            clone.entity = (ze.e_2) u1_2.l(this.entity);
        }
        return clone;
    }

    public boolean expectContinue() {
        ze.c_2 expect = getFirstHeader("Expect");
        if (expect == null) {
            return false;
        }

        // The match ignores case, so "100-Continue" also counts; any other value, or no header,
        // gives false.
        return "100-continue".equalsIgnoreCase(expect.getValue());
    }

    public ze.e_2 getEntity() {
        return entity;
    }

    public void setEntity(ze.e_2 entity) {
        this.entity = entity;
    }
}
