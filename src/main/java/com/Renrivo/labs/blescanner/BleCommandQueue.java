package com.Renrivo.labs.blescanner;

import android.os.Handler;

import com.Renrivo.labs.blescanner.enums.BleSendResultType;
import com.Renrivo.labs.blescanner.interfaces.BleCommandQueueCallback;
import com.Renrivo.labs.blescanner.log.LogService;

import java.util.ArrayList;
import java.util.List;

/**
 * Serialises BLE commands: at most 3 waiting, one executing, each guarded by a 15 s timeout.
 */
class BleCommandQueue
{
  private static final String TAG = "BleCommandQueue";

  /**
   * Lists, locks and current device are static, so the limit applies across all queue instances,
   * while the handler and timeout runnable are per instance.
   */
  private static final Object synchronizedSendObject = new Object();
  private static final Object executionWaitObj = new Object();
  private static final List<BleDevice> waitForExecutionCmdList = new ArrayList<>();
  private static BleDevice currentCommandDevice = null;
  /**
   * Handler binds to the looper of the creating thread, so the queue must be created on a thread
   * with a looper; the timeout runs there.
   */
  private Handler executionHandler = new Handler();
  private Runnable executionCmdTimeoutRunnable;

  void enqueueCommand( final BleDevice bleDevice, final BleCommandQueueCallback readyCallback )
  {
    // Each enqueue gets its own thread because it may block in wait() until the previous command
    // finishes.
    Thread thread = new Thread()
    {
      @Override
      public void run()
      {
        // ensure, that cmd list doesn't have more than 3 elements -> if bigger, send command error back
        synchronized (synchronizedSendObject)
        {
          int maxCmdListSize = 3;

          // Fourth concurrent command is rejected immediately; the list counts waiting and running
          // commands together.
          if (waitForExecutionCmdList.size() >= maxCmdListSize)
          {
            LogService.addInfoToLogs(TAG, "new bleCommand --> queue too big! " +
                ", executionCmdList.size() = " + waitForExecutionCmdList.size() + ", maxsize = " + maxCmdListSize );
            readyCallback.onCommandError( BleSendResultType.COMMAND_QUEUE_TOO_BIG);
            return;
          }

          waitForExecutionCmdList.add(bleDevice);
        }

        // ensure, that new command is executed only, if also older command is executed
        synchronized (executionWaitObj)
        {
          // A loop, not a single if: one notify() wakes one waiter, and a woken thread rechecks
          // whether another took the slot.
          while (currentCommandDevice != null)
          {
            try
            {
              LogService.addInfoToLogs(TAG, "new ble command --> wait until last cmd finished... (waitForExecutionCmdList.size() = " + waitForExecutionCmdList.size() + ")");
              executionWaitObj.wait();
              LogService.addInfoToLogs(TAG, "command --> wait finished." );
            }
            catch (Exception e)
            {
              LogService.addErrorToLogs(TAG, "executionWaitObj wait error: ", e.getMessage());
            }
          }
          int maxCmdListSize = 3;
          currentCommandDevice = bleDevice;
          LogService.addInfoToLogs(TAG, "execute cmd --> " + ", executionCmdList.size() = " + waitForExecutionCmdList.size() + ", maxsize = " + maxCmdListSize );
        }
        try
        {
          // set handler to ensure, that after timeout, wait object callback is released and command execution can be
          // called again
          executionCmdTimeoutRunnable = new Runnable()
          {
            @Override
            public void run()
            {
              LogService.addWarningToLogs(TAG,"executeCommand --> execution timeout after 15s, ");
              readyCallback.onCommandError( BleSendResultType.EXECUTION_NEEDS_TOO_LONG);
            }
          };
          // If the command never reports back within 15000 ms, the caller gets
          // EXECUTION_NEEDS_TOO_LONG, and its error handler is expected to call
          // commandExecutionFinished().
          executionHandler.postDelayed(executionCmdTimeoutRunnable,15000);
          // return to caller
          readyCallback.onCommandReady();
        }
        catch (Exception e)
        {
          LogService.addErrorToLogs(TAG, "executeCommand error: ", e.getMessage());
          //TODO check, if this is needed
          executionHandler.removeCallbacks(executionCmdTimeoutRunnable);
          readyCallback.onCommandError( BleSendResultType.EXCEPTION );
        }
      }
    };
    thread.start();
  }

  /**
   * Cancels the timeout, drops the oldest list entry and wakes one waiting enqueue thread.
   */
  void commandExecutionFinished()
  {
    if( executionCmdTimeoutRunnable != null )
    {
      try
      {
        // Only the most recently stored runnable is removed, since the field is overwritten by
        // each started command.
        executionHandler.removeCallbacks(executionCmdTimeoutRunnable);
      }
      catch (Exception e)
      {
        LogService.addWarningToLogs(TAG,"commandExecutionFinished --> handler.removeCallbacks(executionCmdTimeoutRunnable) -- error: " + e.getMessage() );
      }
    }
    synchronized (synchronizedSendObject)
    {
      if( waitForExecutionCmdList.size() > 0 )
      {
        try
        {
          waitForExecutionCmdList.remove(0);
        }
        catch (Exception e)
        {
          LogService.addErrorToLogs(TAG, "executionCmdList.remove(0) error", e.getMessage());
        }
      }

    }
    // notify wait object --> so that execution is released, when old command is finished or in error handling
    synchronized (executionWaitObj)
    {
      currentCommandDevice = null;
      try
      {
        executionWaitObj.notify();

      }
      catch (Exception e)
      {
        LogService.addErrorToLogs(TAG, "executionWaitObj wait error: ", e.getMessage());
      }
    }
    LogService.addInfoToLogs(TAG,"commandExecutionFinished");
  }
}
