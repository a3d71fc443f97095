package com.elrorio.inet.ftps;

/**
 * Empty marker class: the argument type of the package-visible constructors of the connection strategies.
 */
class Ftps$1 {
}
