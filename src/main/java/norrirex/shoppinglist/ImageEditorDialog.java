/*
 * Shows a modal dialog for editing one image: load from a file, paste from the clipboard, delete,
 * rotate by a quarter turn either way, or crop to the selection drawn in the panel. The
 * constructor builds the content, packs and shows the dialog, and because it is modal the call
 * returns only after dispose, after which the caller reads isConfirmed and getImage. Every change
 * of image passes through setImage, which flushes the replaced image, hands the new one to the
 * panel and refreshes which buttons are enabled. A selection listener on the panel reruns
 * updateButtons so the crop button follows the selection.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class ImageEditorDialog extends JDialog {
	
	JScrollPane scrollPane;
	JToolBar toolBar;
	JButton okButton, cancelButton, deleteButton, addButton, pasteButton, rotateLeftButton, rotateRightButton, cropButton;
	ImagePanel2 imagePanel;
	BufferedImage image = null;
	boolean confirmed = false;
	/**
	 * Static, so the last folder used is shared by every dialog instance for the rest of the
	 * session; it starts at the user's home folder.
	 */
	static String lastDirectory = System.getProperty("user.home");
	
	public ImageEditorDialog(BufferedImage image) {
		super(new JFrame(), "", true);
		this.image = image;
		buildContent();
		pack();
		// Registered after the buttons exist, because the listener calls updateButtons, which
		// reads them.
		imagePanel.addSelectionListener(new Refreshable5() { public void refresh() { updateButtons(); } });
		updateButtons();
		// Blocks here until a button or shortcut calls dispose, since the dialog is modal.
		show();
	}
	
	private void buildToolBar() {
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBackground(ShoppingList.getMenuBarColor());
		
		// Add button
		addButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("add.png"), ShoppingList.getLocalizedString("selectButtonText"), ShoppingList.getLocalizedString("selectImageTip"));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FileDialog fd = new FileDialog(new JFrame(), "", FileDialog.LOAD);
				fd.setDirectory(lastDirectory);
				fd.show();
				String file = fd.getFile();
				// A null file name means the file dialog was cancelled.
				if (file != null) {
					try {
						File imageFile = new File(fd.getDirectory(), file);
						// ImageIO.read returns null when no reader accepts the file, which
						// setImage treats as clearing the image.
						setImage(ImageIO.read(imageFile));
						// Updated only after a read that threw no exception, so a failed load
						// leaves the remembered folder as it was.
						lastDirectory = fd.getDirectory();
					} catch (IOException ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("errorWhileReadingFileWarning"));
					}
				}
			}
		});
		toolBar.add(addButton);
		// Paste button
		pasteButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("paste.png"), ShoppingList.getLocalizedString("pasteButtonText"), ShoppingList.getLocalizedString("pasteImageTip"));
		pasteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pasteImage();
			}
		});
		toolBar.add(pasteButton);
		// Delete button
		deleteButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("delete.png"), ShoppingList.getLocalizedString("removeButton"), ShoppingList.getLocalizedString("removeImageTip"));
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setImage(null);
			}
		});
		toolBar.add(deleteButton);
		// Rotate right
		rotateRightButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("rotateRight.png"), ShoppingList.getLocalizedString("rotateRightButtonText"), ShoppingList.getLocalizedString("rotateRightImageTip"));
		rotateRightButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// rotation
				AffineTransform at = AffineTransform.getRotateInstance(Math.PI/2.0);
				// Turning by +90 degrees about the origin sends (x, y) to (h - y, x) once shifted
				// up by the height, so the result fills a target with swapped sizes; a 400x300
				// image becomes 300x400.
				at.translate(0.0d, -image.getHeight());
				AffineTransformOp atOp = new AffineTransformOp(at, new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)); 
				// Type 0 is BufferedImage.TYPE_CUSTOM, which cannot be used to create a new image,
				// so TYPE_3BYTE_BGR stands in for the target.
				BufferedImage rotatedImage = atOp.filter(image, new BufferedImage(image.getHeight(), image.getWidth(), image.getType()==0?BufferedImage.TYPE_3BYTE_BGR:image.getType()));
				setImage(rotatedImage);
			}
		});
		toolBar.add(rotateRightButton);
		// Rotate left
		rotateLeftButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("rotateLeft.png"), ShoppingList.getLocalizedString("rotateLeftButtonText"), ShoppingList.getLocalizedString("rotateLeftImageTip"));
		rotateLeftButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AffineTransform at = AffineTransform.getRotateInstance(-Math.PI/2.0);
				// Turning by -90 degrees after shifting left by the width sends (x, y) to (y, w -
				// x), which again lands inside an image with swapped width and height.
				at.translate(-image.getWidth(), 0.0d);
				AffineTransformOp atOp = new AffineTransformOp(at, new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)); 
				BufferedImage rotatedImage = atOp.filter(image, new BufferedImage(image.getHeight(), image.getWidth(), image.getType()==0?BufferedImage.TYPE_3BYTE_BGR:image.getType()));
				setImage(rotatedImage);
			}
		});
		toolBar.add(rotateLeftButton);
		// Crop button
		cropButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("cut.png"), ShoppingList.getLocalizedString("cropButtonText"), ShoppingList.getLocalizedString("cropImageTip"));
		cropButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clips the selection to the image bounds so getSubimage never reads outside the
				// raster; a selection entirely outside the image does nothing.
				Rectangle bounds = imagePanel.getSelectionRect().intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
				if (bounds.isEmpty()) {
					return;
				}
				setImage(image.getSubimage(bounds.x, bounds.y, bounds.width, bounds.height));
			}
		});
		toolBar.add(cropButton);
		
		// OK button
		okButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("close.png"), ShoppingList.getLocalizedString("OKButton"), ShoppingList.getLocalizedString("quitSaveTip"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only this button sets confirmed to true; the cancel button and the close
				// shortcuts leave the result unconfirmed.
				confirmed = true;
				dispose();
			}
		});
		toolBar.add(okButton);
		// Cancel button
		cancelButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("discardChanges.png"), ShoppingList.getLocalizedString("cancelButton"), ShoppingList.getLocalizedString("quitCancelTip"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirmed = false;
				dispose();
			}
		});
		toolBar.add(cancelButton);
		
		
		// Bound on the content pane with WHEN_IN_FOCUSED_WINDOW so the paste shortcut works
		// whichever child has focus; the menu shortcut mask makes it Command on macOS and Control
		// elsewhere.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		((JComponent)getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "paste");
		((JComponent)getContentPane()).getActionMap().put("paste", new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				pasteImage();
			}
		});
		
		// Both this shortcut and Escape map to the same "close" action, which discards like the
		// cancel button.
		KeyStroke keyStrokeOK = KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		((JComponent)getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStrokeOK, "close");
		KeyStroke keyStrokeCancel = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		((JComponent)getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStrokeCancel, "close");
		((JComponent)getContentPane()).getActionMap().put("close", new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				confirmed = false;
				dispose();
			}
		});
		
		
		getContentPane().add(toolBar, BorderLayout.NORTH);
	}
	
	public void pasteImage() {
		try {
			// Throws UnsupportedFlavorException when the clipboard holds no image; every failure
			// here is reported only as a printed stack trace and a beep.
			Image pastedImage = (Image)(Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this).getTransferData(DataFlavor.imageFlavor));
			MediaTracker tracker = new MediaTracker(getContentPane());
			tracker.addImage(image, 0);
			try {
				tracker.waitForAll();
			} catch (InterruptedException ie) {
			}
			// Creates an RGB buffer the size of the pasted image through setImage, so the old
			// image is flushed first, and then draws the pasted pixels into the new buffer.
			setImage(new BufferedImage(pastedImage.getWidth(null), pastedImage.getHeight(null), BufferedImage.TYPE_INT_RGB));
			Graphics2D g = image.createGraphics();
			g.drawImage(pastedImage, 0, 0, null);
			g.dispose();
			pastedImage.flush();
		} catch (UnsupportedFlavorException ex) {
			ex.printStackTrace();
			Toolkit.getDefaultToolkit().beep();
		} catch (IOException ex) {
			ex.printStackTrace();
			Toolkit.getDefaultToolkit().beep();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toolkit.getDefaultToolkit().beep();
		}
	}
	
	private void buildContent() {
		// Minimum and preferred size are both 600x600, and the two flags turn on fixed aspect
		// ratio and selection in ScrollableImagePanel.
		imagePanel = new ScrollableImagePanel(image, 600, 600, 600, 600, true, true);
		scrollPane = new JScrollPane(imagePanel);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		buildToolBar();
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}
	
	public BufferedImage getImage() {
		return image;
	}
	
	/**
	 * Flushes the old image only when it is a different object, so passing the current image back
	 * in keeps it usable; null is allowed and clears the image.
	 */
	public void setImage(BufferedImage image) {
		if (this.image != null && this.image != image) {
			this.image.flush();
		}
		this.image = image;
		imagePanel.setImage(image);
		updateButtons();
	}
	
	public void dispose() {
		super.dispose();
		if (image != null) {
			image.flush();
		}
	}
	
	/**
	 * Delete and rotate depend on having an image, while crop depends only on the panel having a
	 * selection.
	 */
	public void updateButtons() {
		deleteButton.setEnabled(image != null);
		rotateRightButton.setEnabled(image != null);
		rotateLeftButton.setEnabled(image != null);
		cropButton.setEnabled(imagePanel.hasSelection());
	}
}
