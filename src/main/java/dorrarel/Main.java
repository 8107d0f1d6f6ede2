/*
 * Starts the program. With no arguments it sets the system look and feel and opens one binder
 * window on the event thread. With the single argument -version it prints the version string; any
 * other arguments do nothing.
 */
package dorrarel;

import java.awt.EventQueue;
import java.util.ArrayList;

import javax.swing.UIManager;

/**
 * DorraRel entry point
 */
public class Main {

	private static ArrayList<DorraRel> aryBinder ;
	
	private static final String VERSION = "1.1.10"; 
	
	/**
	 * Main method 
	 * @param args
	 */
	public static void main(String[] args) {
		switch(args.length) {
		case 0:
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}catch( Exception e) {
			}
			aryBinder = new ArrayList<DorraRel>(); 
			runNewBinder();
			break;
		case 1:
			if(args[0].equals("-version")) {
				System.out.print(VERSION);
			}
			break;
		}
		
	}
	
	public static void runNewBinder() {
		
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				DorraRel window = new DorraRel();
				aryBinder.add(window);
				window.setVisible(true);
			}
		});
		
	}
	
	/**
	 * True only when exactly one binder is held. aryBinder is created only in the no-argument
	 * path, so that path must run first.
	 */
	public static boolean isLastBinder() {
		if( aryBinder.size() == 1) {
			return true;
		}
		return false;
	}
	
}
