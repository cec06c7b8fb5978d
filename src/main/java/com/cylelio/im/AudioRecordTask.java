/*
 * Runs one of three jobs chosen by mode. Modes 0 and 1 forward a video or photo capture request to
 * the activity's NativeBridge. Any other mode, which the second constructor always sets as 2,
 * streams microphone bytes from an AudioRecord into a WAV file. The recording loop only ends when
 * another thread clears the recorder's recording flag. After the loop, the real header is written
 * over a 44-byte placeholder. Checked exceptions leave run through sneakyThrow.
 */
package com.cylelio.im;

import android.media.AudioRecord;

import java.io.File;
import java.io.RandomAccessFile;

import app.audio.WavRecorder;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class AudioRecordTask implements Runnable {
   /**
    * 0 selects video capture and 1 selects photo capture; every other value selects WAV recording.
    */
   public final int mode;

   /**
    * Holds the MainActivity in modes 0 and 1, and the output File when recording.
    */
   public final Object target;

   /**
    * Holds a String in modes 0 and 1. When recording, it holds the WavRecorder whose recording
    * flag keeps the loop running.
    */
   public final Object owner;

   /**
    * In recording mode this is both the buffer length and the most bytes taken per read; for
    * example, 4096 reads up to 4096 bytes per call.
    */
   public final int size;

   public final Object extra;

   public AudioRecordTask(MainActivity activity, String owner, int size, String extra, int mode) {
      this.mode = mode;
      this.target = activity;
      this.owner = owner;
      this.size = size;
      this.extra = extra;
   }

   public AudioRecordTask(File file, int size, WavRecorder recorder, AudioRecord record) {
      this.mode = 2;
      this.target = file;
      this.size = size;
      this.owner = recorder;
      this.extra = record;
   }

   @Override
   public final void run() {
      try {
         switch(this.mode) {
         case 0:
            MainActivity.NativeBridge.cameraCaptureVideoOnUi((MainActivity) this.target, (String) this.owner, this.size, (String) this.extra);
            return;
         case 1:
            MainActivity.NativeBridge.cameraCapturePhotoOnUi((MainActivity) this.target, (String) this.owner, this.size, (String) this.extra);
            return;
         default:
            File file = (File) this.target;
            int sampleRate = this.size;
            WavRecorder recorder = (WavRecorder) this.owner;
            AudioRecord record = (AudioRecord) this.extra;
            Intrinsics.checkNotNullParameter(recorder, "this$0");
            RandomAccessFile raf = new RandomAccessFile(file, "rw");

            try {
               // Truncates leftover content, so the length measured after the loop counts only
               // this recording.
               raf.setLength(0L);
               // placeholder for the 44-byte WAV header, filled in after recording
               raf.write(new byte[44]);
               byte[] buf = new byte[sampleRate];

               while (recorder.recording) {
                  int bytes = record.read(buf, 0, sampleRate);
                  // A read returning 0 or a negative error code writes nothing, and the loop keeps
                  // polling while the flag stays set.
                  if (bytes > 0) raf.write(buf, 0, bytes);
               }

               // For example, a final file length of 88244 gives 88200 bytes of audio data.
               long dataLen = raf.length() - 44L;
               WavRecorder.writeWavHeader(raf, dataLen);
            } catch (Throwable t) {
               // Closes the file and attaches any close failure to t as suppressed before t is
               // rethrown.
               CloseableKt.closeFinally(raf, t);
               throw t;
            }
            CloseableKt.closeFinally(raf, null);
            return;
         }
      } catch (Throwable t) {
         // Lets a checked IOException escape run, which cannot declare it.
         throw sneakyThrow(t);
      }
   }

   /**
    * The cast is erased at runtime, so the original throwable propagates unwrapped; the return
    * type only lets callers write throw.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
