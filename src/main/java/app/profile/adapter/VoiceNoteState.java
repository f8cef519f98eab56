/*
 * Four states for a voice note control: recording, playing, or waiting to do either.
 */
package app.profile.adapter;

public enum VoiceNoteState {
    RECORDING,
    PLAYING,
    WAITING_TO_RECORD,
    WAITING_TO_PLAY,
}
