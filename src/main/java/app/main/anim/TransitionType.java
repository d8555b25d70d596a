/*
 * SLIDEJAVA is the only value, so it is the only transition a caller can request.
 */
package app.main.anim;

/**
 * The screen transition a caller asks for in the intent extra "anim_type" (with a title in
 * "anim_title"). MainPageActivity's AnimType is this same enum.
 */
public enum TransitionType {
    SLIDEJAVA
}
