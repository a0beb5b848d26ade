package com.lf.javainfo.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JLabel;

/**
 * Main frame that shows the generated property data. Its buttons submit the data, save it to a
 * file, or exit.
 */
public class JavaInfoView extends javax.swing.JFrame {

	/**
	 * Holder for system properties.
	 */
	protected Properties props;

	/**
	 * Create a new form.
	 */
	public JavaInfoView(Properties props) {

		// remember properties to submit later
		this.props = props;
		// init generated components
		initComponents();
		// check for design-mode
		if (java.beans.Beans.isDesignTime()) {
			return;
		}
	}

	/**
	 * Show application GUI. Add event listeners and more.
	 */
	protected void showWindow(String frameTitle) {

		// localize button texts
		btnSubmit.setText(JavaInfo.getLocalizedText("JavaInfo.submit")); // NOI18N
		btnSave.setText(JavaInfo.getLocalizedText("JavaInfo.saveas")); // NOI18N
		btnExit.setText(JavaInfo.getLocalizedText("JavaInfo.exit")); // NOI18N

		// set title
		this.setTitle(frameTitle);

		// load application icon
		URL imageurl = JavaInfo.class.getResource("/com/lf/javainfo/resource/cup_32.png");
		Image icon = Toolkit.getDefaultToolkit().getImage(imageurl);
		setIconImage(icon);

		// set components
		setContentPane(pnlMain);

		// set default close operation
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		// pack
		pack();

		// position
		Toolkit toolkit = getToolkit();
		Dimension dims = toolkit.getScreenSize();
		int defaultWidth = 580;
		int defaultHeight = 420;
		// Centers the 580x420 window, lifted 10 pixels. On a 1920x1080 screen: x = 670, y = 320.
		int defaultX = (int) ((dims.width - defaultWidth) / 2.0);
		int defaultY = (int) ((dims.height - defaultHeight) / 2.0) - 10;
		// The fixed size set after pack() replaces the packed size.
		setSize(defaultWidth, defaultHeight);
		setLocation(defaultX, defaultY);

		// set idle status message and copyright text
		setMessage(lblStatus, "", true, 1);
		lblCopyright.setText("  Copyright (c) 2005-2024 Example Corp. All rights reserved.");

		// fill text area
		final byte[] data = JavaInfoUtils.generateData(JavaInfo.JAVAINFO_APP_NAME);
		try {
			taProps.setText(new String(data, "UTF-8"));
		} catch (Exception e) {
		} // never possible

		/* EVENT LISTENERS AND WINDOW ADAPTER */

		// handle exit operation
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window and pressing Exit both end the whole JVM.
				System.exit(0);
			}
		});

		btnExit.addActionListener(new ActionListener() {

			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});

		btnSave.addActionListener(new ActionListener() {

			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {

				// start saver thread
				Thread saverThread = new Thread(new Runnable() {

					/* (non-Javadoc)
					 * @see java.lang.Runnable#run()
					 */
					public void run() {

						// create dialog
						JFileChooser dlg = new JFileChooser();
						// set features
						dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
						dlg.setMultiSelectionEnabled(false);
						// set filename proposal
						dlg.setSelectedFile(new File("props.xml")); // NOI18N
						// set dialog title
						dlg.setDialogTitle(JavaInfo.getLocalizedText("JavaInfo.saveas")); // NOI18N
						// center dialog
						Dimension dims = dlg.getSize();
						dlg.setLocation(centerForWindow(JavaInfoView.this, dims.width, dims.height));
						// show dialog
						int retval = dlg.showSaveDialog(JavaInfoView.this);
						// Cancel or a dialog error writes nothing and shows no message.
						if (retval != JFileChooser.APPROVE_OPTION) {
							return;
						}
						// get selected file
						File target = dlg.getSelectedFile();
						// try to write now
						// create stream, closed on leaving the try also when writing fails
						try (FileOutputStream fstream = new FileOutputStream(target)) {
							// write content
							fstream.write(data);
							// flush/close
							fstream.flush();
							fstream.close();
							// set message
							setMessage(lblStatus,
									JavaInfo.getLocalizedText("JavaInfo.ok_write"), true, 10000); // NOI18N
						} catch (Exception e) {
							// set message
							setMessage(lblStatus,
									JavaInfo.getLocalizedText("JavaInfo.error_write"), false, 10000); // NOI18N
						}
					}
				}, "[javainfo] File Saver"); // NOI18N

				// start
				saverThread.start();
			}

		});

		btnSubmit.addActionListener(new ActionListener() {

			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {

				// create thread for submission
				final Thread submitter = new Thread(new Runnable() {
					/*
					 * (non-Javadoc)
					 * 
					 * @see java.lang.Runnable#run()
					 */
					public void run() {
						// lock button so user can't submit twice
						btnSubmit.setEnabled(false);
						// Both buttons stay disabled while a submission runs, so a second submit
						// or a save cannot start meanwhile. The finally block enables them again
						// on every path.
						btnSave.setEnabled(false);

						// status for message after submission
						String submissionStatus = null;

						// try call webservice
						try {
							// determine service url
							URL url = new URL(JavaInfo.SERVLETURL + "?locale="
									+ JavaInfoUtils.LF_LOCALE);
							// call webservice
							byte[] response = JavaInfoUtils.callWebServiceByPOST(url, data);
							// check if server response shows ok
							submissionStatus = JavaInfoUtils.checkResponse(response);
						} catch (Exception e) {
							// check type of exception for informative status message
							if (e instanceof java.lang.InterruptedException) {
								// Only an interrupt sets a status here. Every other exception
								// leaves the status null, which the finally block reports as the
								// generic submit error.
								submissionStatus = JavaInfo.getLocalizedText("JavaInfo.timeout"); // NOI18N
							}
						} finally {
							// release components
							btnSubmit.setEnabled(true);
							btnSave.setEnabled(true);
							// check status message
							if (submissionStatus != null && submissionStatus.equals("OK")) { // NOI18N
								setMessage(lblStatus,
										JavaInfo.getLocalizedText("JavaInfo.ok_submit"), true, 10000); // NOI18N
							} else {
								// show the received status or a generic error message
								if (submissionStatus != null) {
									setMessage(lblStatus, submissionStatus, false, 10000);
								} else {
									submissionStatus = JavaInfo
											.getLocalizedText("JavaInfo.error_submit"); // NOI18N
									setMessage(lblStatus, submissionStatus, false, 10000);
								}
							}
						}
					}
				}, "[javainfo] Submitter"); // NOI18N

				// start submission thread
				submitter.start();

				// start timeout monitor thread
				Thread monitor = new Thread(new Runnable() {
					/* (non-Javadoc)
					 * @see java.lang.Runnable#run()
					 */
					public void run() {
						try {
							// can't wait more than 10 seconds
							submitter.join(10000);
						} catch (Exception e) {
						}
						try {
							// interrupt still running submitter thread
							if (submitter.isAlive()) {
								submitter.interrupt();
							}
						} catch (Exception e) {
						}
					}
				}, "[javainfo] Submitter Monitor"); // NOI18N
				// start monitor
				monitor.start();
			}

		});

		// show to user
		setVisible(true);
	}

	/**
	 * Calculate position to show popup window relative to parent window.
	 * 
	 * @param parent
	 *            parent window, or null to center on the screen
	 * @param width
	 *            width of the popup window
	 * @param height
	 *            height of the popup window
	 * @return top left position of the popup window
	 */
	public static Point centerForWindow(Window parent, int width, int height) {

		Toolkit toolkit = Toolkit.getDefaultToolkit();

		// With no parent, the whole screen is the reference area, starting at (0,0).
		Dimension size = (parent != null ? parent.getSize() : toolkit.getScreenSize());
		Point pos = (parent != null ? parent.getLocation() : new Point(0, 0));

		int centerX = pos.x + size.width / 2;
		int centerY = pos.y + size.height / 2;

		// Clamps to 0 so the popup's top-left corner never lands left of or above the screen
		// origin. Parent at (100,50), size 580x420, popup 400x300: center (390,260), result
		// (190,110).
		int locationX = Math.max(0, centerX - width / 2);
		int locationY = Math.max(0, centerY - height / 2);
		return new Point(locationX, locationY);
	}

	/**
	 * Set status message.
	 * 
	 * @param label
	 *            label showing the message
	 * @param text
	 *            message text
	 * @param ok
	 *            true for a success message, false for an error message
	 * @param millis
	 *            <ul>
	 *            <li>-1: Immediately unset.
	 *            <li>>0: Time to display in milliseconds.
	 *            </ul>
	 */
	private static void setMessage(final JLabel label, String text, boolean ok, final int millis) {

		// consider status
		if (ok) {
			label.setForeground(Color.green.darker());
		} else {
			label.setForeground(Color.red);
		}

		// fill to same length so newtext completely replaces oldtext
		final int chars = 60;
		// Pads the text with spaces to at least 60 characters, so a shorter new message fully
		// covers a longer old one. "Saved" (5 chars) gets 55 spaces. Text of 60 or more characters
		// is left as it is.
		StringBuffer textBuilder = new StringBuffer(text);
		while (textBuilder.length() < chars) {
			textBuilder.append(" "); // NOI18N
		}
		text = textBuilder.toString();

		// set
		label.setText(text);

		// start thread that clears status with delay
		Thread thrd = new Thread(new Runnable() {
			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				// Each call starts its own clearing thread. A thread from an earlier call keeps
				// running and blanks the label when its own delay ends, whatever message is
				// showing then. A negative delay skips the sleep and clears at once.
				try {
					// wait for user
					if (millis >= 0) {
						Thread.sleep(millis);
					}
					// create blank line
					StringBuffer buffer = new StringBuffer();
					while (buffer.length() < chars) {
						buffer.append(" "); // NOI18N
					}
					// replace status with blank line
					label.setText(buffer.toString());
				} catch (Exception e) {
				}
			}
		}, "[javainfo] Message Setter"); // NOI18N
		// start thread
		thrd.start();
	}

	/* DO NOT CHANGE - GENERATED CODE
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {
		javax.swing.JScrollPane scrProps;
		javax.swing.JPanel pnlSouth;
		javax.swing.JPanel pnlFooter;
		javax.swing.JPanel pnlStatus;
		javax.swing.JPanel pnlButtons;

		pnlMain = new javax.swing.JPanel();
		scrProps = new javax.swing.JScrollPane();
		taProps = new javax.swing.JTextArea();
		pnlSouth = new javax.swing.JPanel();
		pnlFooter = new javax.swing.JPanel();
		lblCopyright = new javax.swing.JLabel();
		pnlStatus = new javax.swing.JPanel();
		lblStatus = new javax.swing.JLabel();
		pnlButtons = new javax.swing.JPanel();
		btnSubmit = new javax.swing.JButton();
		btnSave = new javax.swing.JButton();
		btnExit = new javax.swing.JButton();
		lblWest = new javax.swing.JLabel();
		lblEast = new javax.swing.JLabel();
		lblNorth = new javax.swing.JLabel();

		pnlMain.setLayout(new java.awt.BorderLayout(5, 5));

		// Enabled but not editable, so the text can still be selected and copied but not changed.
		taProps.setEnabled(true);
		taProps.setEditable(false);
		scrProps.setViewportView(taProps);

		pnlMain.add(scrProps, java.awt.BorderLayout.CENTER);

		pnlSouth.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 5, 5, 0)));
		pnlSouth.setLayout(new java.awt.BorderLayout());

		pnlFooter.setLayout(new java.awt.BorderLayout(0, 5));

		lblCopyright.setText("Copyright"); // NOI18N
		lblCopyright.setVerticalAlignment(javax.swing.JLabel.TOP);
		pnlFooter.add(lblCopyright, java.awt.BorderLayout.NORTH);

		pnlStatus.setLayout(new java.awt.BorderLayout());

		pnlStatus.add(lblStatus, java.awt.BorderLayout.CENTER);

		pnlButtons.setLayout(new java.awt.FlowLayout());

		btnSubmit.setText("Submit"); // NOI18N
		btnSubmit.setVerticalAlignment(javax.swing.JButton.BOTTOM);
		pnlButtons.add(btnSubmit);

		btnSave.setText("Save As..."); // NOI18N
		btnSave.setVerticalAlignment(javax.swing.JButton.BOTTOM);
		pnlButtons.add(btnSave);

		btnExit.setText("Exit"); // NOI18N
		btnExit.setVerticalAlignment(javax.swing.JButton.BOTTOM);
		pnlButtons.add(btnExit);

		pnlStatus.add(pnlButtons, java.awt.BorderLayout.EAST);

		pnlFooter.add(pnlStatus, java.awt.BorderLayout.SOUTH);

		pnlSouth.add(pnlFooter, java.awt.BorderLayout.CENTER);

		pnlMain.add(pnlSouth, java.awt.BorderLayout.SOUTH);

		pnlMain.add(lblWest, java.awt.BorderLayout.WEST);

		pnlMain.add(lblEast, java.awt.BorderLayout.EAST);

		pnlMain.add(lblNorth, java.awt.BorderLayout.NORTH);

	}// </editor-fold>

	// Variables declaration - do not modify
	private javax.swing.JButton btnExit;

	private javax.swing.JButton btnSave;

	private javax.swing.JButton btnSubmit;

	private javax.swing.JLabel lblCopyright;

	private javax.swing.JLabel lblEast;

	private javax.swing.JLabel lblNorth;

	private javax.swing.JLabel lblStatus;

	private javax.swing.JLabel lblWest;

	private javax.swing.JPanel pnlMain;

	private javax.swing.JTextArea taProps;

}
