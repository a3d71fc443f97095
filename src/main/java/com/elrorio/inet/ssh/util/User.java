package com.elrorio.inet.ssh.util;

/**
 * The SSH user an authentication request is made for.
 */
public class User {
}
