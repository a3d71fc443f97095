package com.elrorio.inet.http;

import java.io.Serializable;

/**
 * A HTTP parameter.
 */
public class HttpParameter implements Serializable {

    private String name;
    private String value;
    private boolean encoded = false;

    /**
     * Creates a parameter
     *
     * @param name The name of the parameter
     * @param value The parameter's value
     */
    public HttpParameter(String name, String value) {

        this.name = name;
        this.value = value;

    }

    /**
     * Creates a parameter
     *
     * @param name The name of the parameter
     * @param value The parameter's value
     * @param encoded True if the data has already been encoded
     */
    public HttpParameter(String name, String value, boolean encoded) {

        this(name, value);
        this.encoded = encoded;

    }

    /**
     * sets the name of the parameter
     *
     * @param name The name of the parameter
     */
    public void setName(String name) {

        this.name = name;

    }

    /**
     * sets the value of the parameter
     *
     * @param value The value of the parameter
     */
    public void setValue(String value) {

        this.value = value;

    }

    /** gets the name of the parameter */
    public String getName() {

        return name;

    }

    /** gets the value of the parameter */
    public String getValue() {

        return value;

    }

    /**
     * Compares two HttpParameters together
     *
     * @param obj The parameter with which to compare the current instance.
     *
     * @return true if they are equal, false otherwise.
     */
    public boolean equals(Object obj) {

        if (obj instanceof HttpParameter) {
            HttpParameter p = (HttpParameter) obj;
            if (p.getName().equals(name)) {
                return p.getValue() == null ? value == null : p.getValue().equals(value);
            }
            return false;
        }
        else {
            return false;
        }
    }

    /**
     * Returns a hash code that agrees with {@link #equals(Object)}.
     *
     * @return the hash code of the name and value
     */
    public int hashCode() {

        return (name == null ? 0 : name.hashCode()) * 31 + (value == null ? 0 : value.hashCode());

    }

    /**
     * Returns true if the data has already been encoded
     *
     * @return true if the data has already been encoded
     */
    public boolean isEncoded() {

        return encoded;

    }

    /**
     * Set if the data has been encoded
     *
     * @param encoded true if the data has been encoded
     */
    public void setEncoded(boolean encoded) {

        this.encoded = encoded;

    }
}
