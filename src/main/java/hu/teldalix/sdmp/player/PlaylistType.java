/*
 * Kinds of playlist, each flagged as online or not; only LOCAL is offline.
 */
package hu.teldalix.sdmp.player;

public enum PlaylistType {
	
	LOCAL(false), 
	REMOTE(true),			
	RADIO(true);
	
	private boolean online;

	private PlaylistType(boolean online) {
		this.online=online;		
	}
	
	public boolean isOnline() {
		return online;
	}
}
