/*
 * Lists three media kinds: image, video and audio.
 */
package app.media;

public enum MediaType {
   IMAGE,
   VIDEO,
   AUDIO;
}
