/*
 * Two Spotify product tiers, premium and free, with lowercase constant names.
 */
package hu.teldalix.sdmp.cloud.spotify;

public enum SpotifyProduct {
    premium, free;
}
