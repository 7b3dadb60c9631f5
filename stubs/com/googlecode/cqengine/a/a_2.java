package com.googlecode.cqengine.a;

/**
 * Stand-in for CQEngine's Attribute (com.googlecode.cqengine, not served; obfuscated name used by
 * the reader's annotations): reads one value of an object.
 */
public abstract class a_2<O, A> {

    private final String name;

    protected a_2(String name) {
        this.name = name;
    }

    /**
     * @return the value of the attribute in the object.
     */
    public abstract A a(O object);

    public String getAttributeName() {
        return name;
    }
}
