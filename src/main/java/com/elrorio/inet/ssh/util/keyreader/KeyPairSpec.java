/*
 * Turns a pair of key specs into a JCA KeyPair through one KeyFactory, so both specs must suit the
 * same algorithm.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.KeySpec;

/**
 * The public and private key specifications of a key pair, with the JCA algorithm name.
 */
public class KeyPairSpec {

    private final String algorithm;
    private final KeySpec publicKeySpec;
    private final KeySpec privateKeySpec;

    public KeyPairSpec(String algorithm, KeySpec publicKeySpec, KeySpec privateKeySpec) {
        this.algorithm = algorithm;
        this.publicKeySpec = publicKeySpec;
        this.privateKeySpec = privateKeySpec;
    }

    public KeyPair toKeyPair() throws GeneralSecurityException {
        // An unknown algorithm name throws NoSuchAlgorithmException here; a spec that doesn't fit
        // throws InvalidKeySpecException on the next line.
        KeyFactory factory = KeyFactory.getInstance(algorithm);
        return new KeyPair(factory.generatePublic(publicKeySpec), factory.generatePrivate(privateKeySpec));
    }
}
