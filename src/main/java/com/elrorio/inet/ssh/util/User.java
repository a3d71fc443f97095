package com.elrorio.inet.ssh.util;

/**
 * The SSH user an authentication request is made for.
 */
public class User {

    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
