/*
 * Names the hash kinds a pinned certificate can be tagged with.
 */
package app.pinning;

public enum HashAlgorithm {
    SHA_256,
    NO_HASH
}
