/*
 * Replays a list of pressure records to one listener, one record per message. The first message
 * comes 50 ms after resume, and each later one 250 ms after the previous record was shown. The
 * instance, listener and record list are static, so only one replay exists, and each getInstance
 * call redirects it to the newest listener. Reaching the end calls release, which empties the
 * list, resets the index and reports the start position through onEndDataShow.
 */
package com.minolor.barometersensor.pages;

import android.os.Handler;
import android.os.Message;

import com.minolor.barometersensor.managers.PressureObject;

import java.util.ArrayList;
import java.util.List;

public class DataShowHandler extends Handler {
  private static DataShowHandler handler;
  private static PressureDataShow listener;
  private static List<PressureObject> records;
  private static final int HANDLER_MESSAGE_CODE_WHAT = 777;
  private static final long UPDATE_DELAY = 250L;
  private static final long START_DELAY = 50L;

  private int currentIndex = 0;
  private int startIndex = 0;
  /**
   * Starts as true. Resuming before any start runs over an empty list, which releases on the first
   * message and reports position 0.
   */
  private boolean isPaused = true;

  public interface PressureDataShow {
    public void onShowData(PressureObject object, int position);

    public void onEndDataShow(int position);
  }

  private DataShowHandler() {
    records = new ArrayList<PressureObject>();
  }

  public static DataShowHandler getInstance(PressureDataShow newListener) {
    if (handler == null) {
      handler = new DataShowHandler();
    }
    setListener(newListener);
    return handler;
  }

  private static void setListener(PressureDataShow newListener) {
    listener = newListener;
  }

  @Override public void handleMessage(Message msg) {
    super.handleMessage(msg);
    // With no listener the message is dropped and no further one is queued, so the replay stops.
    if (listener != null) {
      if (currentIndex < records.size()) {
        PressureObject object = records.get(currentIndex);
        listener.onShowData(object, currentIndex);
        // The index is advanced before the next message is queued, so pause and resume continue
        // after the last record shown.
        currentIndex++;
        sendEmptyMessageDelayed(HANDLER_MESSAGE_CODE_WHAT,
            UPDATE_DELAY);
      } else {
        release();
      }
    }
  }

  private void removeHandlerMessages() {
    if (handler != null) {
      handler.removeMessages(HANDLER_MESSAGE_CODE_WHAT);
    }
  }

  private void sendHandlerMessages() {
    // The hasMessages check keeps a repeated resume from starting a second message chain, which
    // would show records twice as often.
    if (handler != null
        && !handler.hasMessages(HANDLER_MESSAGE_CODE_WHAT)) {
      handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_CODE_WHAT,
          START_DELAY);
    }
  }

  /**
   * position should lie within newRecords; an index at or past the end releases on the first
   * message.
   */
  public void start(List<PressureObject> newRecords, int position) {
    records = newRecords;
    currentIndex = position;
    startIndex = position;
    resume();
  }

  public void release() {
    pause();
    records = new ArrayList<PressureObject>();
    currentIndex = 0;
    if (listener != null) {
      listener.onEndDataShow(startIndex);
    }
    // Reset only after the callback, so the listener still receives the position where the replay
    // began.
    startIndex = 0;
  }

  public void pause() {
    removeHandlerMessages();
    isPaused = true;
  }

  public void resume() {
    sendHandlerMessages();
    isPaused = false;
  }

  public boolean isPaused() {
    return isPaused;
  }
}
