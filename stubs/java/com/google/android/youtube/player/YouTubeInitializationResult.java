// Stand-in for the YouTube Android Player API: why a player could not be made (this stand-in always makes one).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
