package com.elrorio.util.request;

/**
 * A request that a service carries out.
 */
public interface Request {
}
