/*
 * These tests drive the main frame as a user would. start launches it through JavaInfo.main, click
 * presses buttons on the Swing event thread, and status polls lblStatus until a message appears,
 * then checks its color. Components are reached by reflection on private field names, so renaming
 * a field in JavaInfoView breaks these tests. Submit tests run stubs/CollectionService.java in its
 * own JVM on the port of JavaInfo.SERVLETURL, and the full-disk test relies on the Linux paths
 * /dev/full and /proc/self/fd.
 */
package com.lf.javainfo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of the jobs of the main frame, started as the program starts it. Needs a display.
 */
public class JavaInfoViewTest {

	/**
	 * Color of a success message.
	 */
	private static final Color OK = Color.green.darker();

	/**
	 * Folder for saved and submitted files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Frame that the program shows.
	 */
	private JavaInfoView view;

	/**
	 * Start the program and find its frame.
	 */
	@Before
	public void start() {
		JavaInfo.main(new String[0]);
		// Frame.getFrames also returns frames disposed by earlier tests, so only a displayable
		// JavaInfoView is taken; if several match, the last one found wins.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof JavaInfoView && frame.isDisplayable()) {
				view = (JavaInfoView) frame;
			}
		}
	}

	/**
	 * Close the frame without ending the JVM.
	 */
	@After
	public void close() {
		view.dispose();
	}

	/* START */

	@Test
	public void startShowsPropertiesXml() throws Exception {
		assertEquals("JavaInfo", view.getTitle());
		assertEquals(32, new ImageIcon(view.getIconImage()).getIconWidth());
		assertEquals("Save As...", this.<JButton> field("btnSave").getText());
		assertTrue(this.<JLabel> field("lblCopyright").getText().contains("Copyright"));
		JTextArea text = field("taProps");
		assertFalse(text.isEditable());
		assertTrue(text.getText().contains("<entry key=\"java.version\">" + System.getProperty("java.version")
				+ "</entry>"));
	}

	/* SAVE AS */

	@Test
	public void saveWritesShownXml() throws Exception {
		File target = new File(folder.getRoot(), "props.xml");
		JFileChooser chooser = openSaveDialog();
		// The chooser is expected to propose props.xml before anything is selected.
		assertEquals("props.xml", chooser.getSelectedFile().getName());
		approve(chooser, target);
		assertEquals(JavaInfo.getLocalizedText("JavaInfo.ok_write"), status(OK));
		assertEquals(this.<JTextArea> field("taProps").getText(), read(target));
	}

	@Test
	public void saveToMissingFolderShowsWriteError() throws Exception {
		// The folder missing is never created, so opening the file fails.
		approve(openSaveDialog(), new File(folder.getRoot(), "missing/props.xml"));
		assertEquals(JavaInfo.getLocalizedText("JavaInfo.error_write"), status(Color.red));
	}

	@Test
	public void saveToFullDiskShowsWriteErrorAndClosesFile() throws Exception {
		// /dev/full opens fine but every write fails with no space left on the device.
		File full = new File("/dev/full"); // NOI18N
		approve(openSaveDialog(), full);
		assertEquals(JavaInfo.getLocalizedText("JavaInfo.error_write"), status(Color.red));
		// Each entry is an open descriptor of this JVM; resolving it to /dev/full would mean the
		// failed stream was left open.
		for (File fd : new File("/proc/self/fd").listFiles()) { // NOI18N
			assertFalse(fd.getCanonicalPath().equals(full.getPath()));
		}
	}

	/* SUBMIT */

	@Test
	public void submitStoresXmlInService() throws Exception {
		// newFolder starts empty, so exactly one file is expected after one submit.
		File store = folder.newFolder();
		Process service = startService(store);
		try {
			click("btnSubmit");
			assertEquals(JavaInfo.getLocalizedText("JavaInfo.ok_submit"), status(OK));
		} finally {
			// Stopping in finally frees the port even when an assertion fails, because every test
			// reuses the same port.
			stop(service);
		}
		File[] stored = store.listFiles();
		assertEquals(1, stored.length);
		assertEquals(this.<JTextArea> field("taProps").getText(), read(stored[0]));
	}

	@Test
	public void submitShowsServiceErrorText() throws Exception {
		// The store folder does not exist, so the service's createTempFile throws and it answers
		// with status 200 and a text starting with Not stored:.
		Process service = startService(new File(folder.getRoot(), "missing"));
		try {
			click("btnSubmit");
			assertTrue(status(Color.red).startsWith("Not stored:"));
		} finally {
			stop(service);
		}
	}

	@Test
	public void submitWithoutServiceShowsSubmitError() throws Exception {
		// Nothing listens on the port here, so the connection is refused.
		click("btnSubmit");
		assertEquals(JavaInfo.getLocalizedText("JavaInfo.error_submit"), status(Color.red));
	}

	@Test
	public void submitWithoutAnswerTimesOutAndLocksButtons() throws Exception {
		// A bare ServerSocket accepts the connection but never reads or answers. The buttons must
		// stay disabled while the frame waits, and the timeout message must appear within the 15 s
		// that status polls.
		try (ServerSocket server = new ServerSocket(new URL(JavaInfo.SERVLETURL).getPort())) {
			click("btnSubmit");
			try (Socket connection = server.accept()) {
				assertFalse(this.<JButton> field("btnSubmit").isEnabled());
				assertFalse(this.<JButton> field("btnSave").isEnabled());
				assertEquals(JavaInfo.getLocalizedText("JavaInfo.timeout"), status(Color.red));
				assertTrue(this.<JButton> field("btnSubmit").isEnabled());
				assertTrue(this.<JButton> field("btnSave").isEnabled());
			}
		}
	}

	/**
	 * Get a component of the frame.
	 */
	@SuppressWarnings("unchecked")
	private <T> T field(String name) throws Exception {
		// getDeclaredField finds only fields declared in JavaInfoView itself, not inherited ones.
		Field field = JavaInfoView.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(view);
	}

	/**
	 * Press a button of the frame.
	 */
	private void click(String name) throws Exception {
		final JButton button = field(name);
		// invokeAndWait returns once doClick and its listeners return on the event thread; work
		// they hand to other threads may still be running.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/**
	 * Wait for the status message.
	 * 
	 * @return its trimmed text, once it is shown in the given color
	 */
	private String status(Color color) throws Exception {
		JLabel label = field("lblStatus");
		// Polls at most 300 times 50 ms, about 15 s. A label still blank then is left to the color
		// check and to the caller's text check.
		for (int i = 0; i < 300 && label.getText().trim().isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(color, label.getForeground());
		return label.getText().trim();
	}

	/**
	 * Press Save As... and wait for its file chooser.
	 */
	private JFileChooser openSaveDialog() throws Exception {
		click("btnSave");
		// Up to 200 scans 50 ms apart, about 10 s; the sleep sits in the update clause, so the
		// first scan runs at once. Only the first child of each dialog's content pane is checked.
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					Component content = ((JDialog) window).getContentPane().getComponent(0);
					if (content instanceof JFileChooser) {
						return (JFileChooser) content;
					}
				}
			}
		}
		throw new AssertionError("no file chooser"); // NOI18N
	}

	/**
	 * Choose a file and press Save.
	 */
	private static void approve(final JFileChooser chooser, final File target) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFile(target);
				chooser.approveSelection();
			}
		});
	}

	/**
	 * Start the collection service's stand-in at the port of JavaInfo.SERVLETURL.
	 */
	private static Process startService(File store) throws IOException {
		// Runs the script as a single source file with the same JDK, using a path relative to the
		// working folder, so tests must start from the project root.
		Process service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", // NOI18N
				"stubs/CollectionService.java", // NOI18N
				String.valueOf(new URL(JavaInfo.SERVLETURL).getPort()), store.getPath())
				.redirectErrorStream(true).start();
		// The script prints Listening only after server.start, so the port accepts requests once
		// this returns; with stderr merged, a startup error becomes the assertion message.
		String line = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
		assertTrue(line, line.startsWith("Listening")); // NOI18N
		return service;
	}

	/**
	 * Stop the stand-in, freeing its port.
	 */
	private static void stop(Process service) throws InterruptedException {
		service.destroy();
		// waitFor ensures the process has ended and released the port before the next test binds
		// it.
		service.waitFor();
	}

	/**
	 * Read a file as UTF-8.
	 */
	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
