/*
 * Runs a thread task on a new thread while a progress dialog, polled by a Swing timer every 200
 * ms, mirrors its total, progress and status text. When the dialog reports cancellation, the task
 * is asked to stop. Once the task is no longer running, the bar is filled, the dialog is closed
 * and the timer is stopped. start2 creates the dialog before starting the timer, so it must be
 * used to begin.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.Timer;

public class ProgressRunner {
  
  ProgressDialog panel=null;
  Timer timer=null;
  ThreadTask task=null;
  JDialog dialog=null;
  JFrame frame=null;
  String title=null;
  boolean finished=false;
  
  public ProgressRunner(JFrame frame, ThreadTask task, String title) {
    this.frame=frame;
    this.task=task;
    this.title=title;
    // The timer callback runs on the event thread and reads values the worker thread updates.
    timer=new Timer(200, new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {  
        panel.setMaximum(task.getTotal());
        panel.setProgress(task.getProgress());
        String status=task.getStatus();
        if (status!=null) panel.setPercentText(status);
        if (panel.isCancelled()) {
          task.stop();
          finished=true;
        }
        if (!task.isRunning()) {
          panel.setProgress(task.getTotal());
          panel.close();
          timer.stop();
        }
      }
  	});
  }
  
  public ProgressRunner(ThreadTask task, String title) {
    this.task=task;
    this.title=title;
    timer=new Timer(200, new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {  
        panel.setMaximum(task.getTotal());
        panel.setProgress(task.getProgress());
        String status=task.getStatus();
        if (status!=null) panel.setPercentText(status);
        if (panel.isCancelled()) {
          task.stop();
          finished=true;
        }
        if (!task.isRunning()) {
          panel.setProgress(task.getTotal());
          panel.close();
          timer.stop();
        }
      }
  	});
  }
  
	public void start2() {
    // The parent is the frame if one was given, then the dialog field, then a new frame. Neither
    // constructor sets the dialog field.
    if (frame!=null) panel=new ProgressDialog(frame, title, task.getTotal());
    else if (dialog!=null) panel=new ProgressDialog(dialog, title, task.getTotal());
    else panel=new ProgressDialog(new JFrame(), title, task.getTotal());
    finished=false;
    new Thread(task).start();
    // The timer is started before the dialog is shown, so polling is already running if showing
    // blocks.
    timer.start();
    panel.show();
  }
  
}
