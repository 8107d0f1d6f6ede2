package dorrarel;

import static org.junit.jupiter.api.Assertions.fail;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import dorrarel.ui.MainFrame;

/**
 * Drives the running program: starts binders through Main, presses its buttons and answers its
 * file choosers and message dialogs.
 */
final class Ui {

	interface Action {
		void run() throws Exception;
	}

	/** Starts a binder as the program does and gives its window once it shows. */
	static MainFrame start() throws Exception {
		return opened(MainFrame.class, () -> Main.main(new String[0]));
	}

	/** Runs the action and gives the window of the given type that it opens. */
	static <T extends Frame> T opened(Class<T> type, Action action) throws Exception {
		List<Frame> before = Arrays.asList(Frame.getFrames());
		action.run();
		return waitFor(() -> {
			for (Frame frame : Frame.getFrames()) {
				if (type.isInstance(frame) && frame.isShowing() && !before.contains(frame)) {
					return type.cast(frame);
				}
			}
			return null;
		});
	}

	static <T> T waitFor(Callable<T> found) throws Exception {
		for (int i = 0; i < 200; i++) {
			T value = edt(found);
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		return fail("timed out");
	}

	static <T> T edt(Callable<T> call) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return call.call();
		}
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/** Presses the button or menu item held in the named field; a dialog it opens may block. */
	static void press(Object owner, String name) throws Exception {
		AbstractButton button = field(owner, name);
		SwingUtilities.invokeLater(button::doClick);
	}

	static <T extends Component> T find(Container root, Class<T> type) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T extends Component> T showing(Class<T> type) throws Exception {
		return waitFor(() -> {
			for (Window window : Window.getWindows()) {
				T found = window.isShowing() ? find(window, type) : null;
				if (found != null) {
					return found;
				}
			}
			return null;
		});
	}

	/** Answers the open file chooser with the given files, and waits for what the choice starts. */
	static void choose(File... files) throws Exception {
		JFileChooser chooser = showing(JFileChooser.class);
		edt(() -> {
			if (chooser.isMultiSelectionEnabled()) {
				chooser.setSelectedFiles(files);
			} else {
				chooser.setSelectedFile(files[0]);
			}
			chooser.approveSelection();
			return null;
		});
		edt(() -> null);
	}

	/** Closes the open message dialog and gives its message. */
	static String message() throws Exception {
		JOptionPane pane = showing(JOptionPane.class);
		return edt(() -> {
			pane.setValue(JOptionPane.OK_OPTION);
			return pane.getMessage().toString();
		});
	}

	/** Drags the selected rows of the table with the mouse and drops them just above row before. */
	static void drag(JTable table, int from, int before) throws Exception {
		Point start = edt(() -> onScreen(table, from, 0.5));
		Point end = edt(() -> onScreen(table, before - 1, 0.9));
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		robot.mouseMove(start.x, start.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++) {
			robot.mouseMove(start.x, start.y + (end.y - start.y) * i / 20);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(200);
		waitFor(() -> table.getDropLocation() == null);
	}

	private static Point onScreen(JTable table, int row, double down) {
		Rectangle cell = table.getCellRect(row, 0, true);
		Point point = new Point(cell.x + 10, cell.y + (int) (cell.height * down));
		SwingUtilities.convertPointToScreen(point, table);
		return point;
	}

	/** Makes a section folder with a SectionInfo.xml. */
	static File section(File parent, String name, String title, String pages) throws Exception {
		File dir = new File(parent, name);
		dir.mkdirs();
		NSDictionary info = new NSDictionary();
		info.put("Title", title);
		info.put("Description", "about " + title);
		info.put("NumberOfPages", pages);
		info.put("PageSize", "1024x768");
		info.put("Version", "1.0");
		PropertyListParser.saveAsXML(info, new File(dir, "SectionInfo.xml"));
		return dir;
	}

	/** Adds section folders through the "+" button. */
	static void add(MainFrame frame, File... dirs) throws Exception {
		press(frame, "mBtnSectionAdd");
		choose(dirs);
	}
}
