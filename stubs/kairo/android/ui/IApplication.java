// Stand-in for the maker's in-house framework class kairo.android.ui.IApplication (no registry serves it).
package kairo.android.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import kairo.android.input.TouchEvent;

/**
 * The host of the program: the frame image, a window that shows it at 2x scale above a bar with the
 * two soft keys (none when headless), and the input, queued as TouchEvents and key changes
 * ({mask, 1 down / 0 up}) that the frame loop takes with poll().
 */
public abstract class IApplication {
	private static final int SCALE = 2;
	/** Height of the soft-key bar below the screen, in screen pixels. */
	private static final int BAR = 20;
	private static IApplication app;

	private Image frame;
	private BufferedImage shown;
	private JFrame window;
	private volatile boolean closed;
	private final Vector queue = new Vector();
	/** Texts typed ahead for inputText. */
	private final Vector texts = new Vector();
	private int downX;
	private int downY;
	private int lastX;
	private int lastY;
	private boolean moved;
	/** Soft key held by a press on the bar, 0 when none. */
	private int barKey;
	private int heldKeys;

	public static IApplication getApplication() {
		if (app == null) {
			app = new IApplication() {
				public String getPackageName() {
					return "jp.game.town0";
				}
			};
			app.frame = Image.create(240, 320);
			if (!GraphicsEnvironment.isHeadless())
				app.openWindow();
		}
		return app;
	}

	public abstract String getPackageName();

	/** The image the frame is drawn into. */
	public Image getFrame() {
		return frame;
	}

	/** The frame image, made anew when the screen size changed. */
	public Image getFrame(int width, int height) {
		if (frame.getWidth() != width || frame.getHeight() != height)
			frame = Image.create(width, height);
		return frame;
	}

	/** Shows the frame image in the window, moved by (dx, dy). */
	public void present(int dx, int dy) {
		if (window == null)
			return;
		synchronized (this) {
			int w = frame.getWidth();
			int h = frame.getHeight();
			if (shown == null || shown.getWidth() != w || shown.getHeight() != h)
				shown = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			java.awt.Graphics2D g = shown.createGraphics();
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, w, h);
			g.drawImage(frame.image, dx, dy, null);
			g.dispose();
		}
		window.repaint();
	}

	/**
	 * Asks for a text of at most max characters, old to start from; null when cancelled, or headless
	 * with no text typed ahead (typeText).
	 */
	public String inputText(String prompt, String old, int max) {
		String s;
		synchronized (this) {
			s = texts.isEmpty() ? null : (String) texts.remove(0);
		}
		if (s == null && window != null) {
			s = JOptionPane.showInputDialog(window, prompt, old);
			// The keys go to the window's panel again (with no window manager nothing hands it back),
			// none held: the key that opened the prompt was let go in it.
			window.getContentPane().getComponent(0).requestFocus();
			heldKeys = 0;
		}
		return s == null || s.length() <= max ? s : s.substring(0, max);
	}

	/** Types s ahead: the next inputText answers it. */
	public synchronized void typeText(String s) {
		texts.addElement(s);
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		if (window != null)
			window.dispose();
	}

	/** The next queued input: a TouchEvent or a key change {mask, down}; null when none. */
	public synchronized Object poll() {
		if (queue.isEmpty())
			return null;
		return queue.remove(0);
	}

	/** A press at screen point (x, y); on the bar below the screen it is a soft key. */
	public synchronized void mousePress(int x, int y) {
		if (y >= frame.getHeight()) {
			barKey = x < frame.getWidth() / 2 ? 1 << 21 : 1 << 22;
			key(barKey, true);
			return;
		}
		downX = lastX = x;
		downY = lastY = y;
		moved = false;
		touch(0, x, y, 0, 0, 0);
	}

	public synchronized void mouseDrag(int x, int y) {
		if (barKey != 0)
			return;
		if (Math.abs(x - downX) >= 4 || Math.abs(y - downY) >= 4)
			moved = true;
		touch(8, x, y, x - lastX, y - lastY, 0);
		lastX = x;
		lastY = y;
	}

	/** Ends the touch; a touch that moved less than 4 px is also a tap. */
	public synchronized void mouseRelease(int x, int y) {
		if (barKey != 0) {
			key(barKey, false);
			barKey = 0;
			return;
		}
		touch(1, x, y, 0, 0, 0);
		if (!moved)
			touch(5, x, y, 0, 0, 0);
	}

	/** Wheel notches towards the user zoom out. */
	public synchronized void mouseWheel(int x, int y, int notches) {
		touch(12, x, y, 0, 0, -10 * notches);
	}

	/** A key mask goes down or up. */
	public synchronized void key(int mask, boolean down) {
		queue.addElement(new int[] { mask, down ? 1 : 0 });
	}

	private void touch(int action, int x, int y, int dx, int dy, int zoom) {
		TouchEvent e = new TouchEvent();
		e.action = action;
		e.x = x;
		e.y = y;
		e.dx = dx;
		e.dy = dy;
		e.zoom = zoom;
		queue.addElement(e);
	}

	private static int keyMask(int code) {
		switch (code) {
			case KeyEvent.VK_LEFT: return 0x10000;
			case KeyEvent.VK_UP: return 0x20000;
			case KeyEvent.VK_RIGHT: return 0x40000;
			case KeyEvent.VK_DOWN: return 0x80000;
			case KeyEvent.VK_ENTER:
			case KeyEvent.VK_SPACE: return 0x100000;
			case KeyEvent.VK_F1:
			case KeyEvent.VK_Q: return 1 << 21;
			case KeyEvent.VK_F2:
			case KeyEvent.VK_W: return 1 << 22;
			default: return 0;
		}
	}

	private void openWindow() {
		JPanel panel = new JPanel() {
			protected void paintComponent(java.awt.Graphics g) {
				int w = frame.getWidth() * SCALE;
				int h = frame.getHeight() * SCALE;
				synchronized (IApplication.this) {
					g.drawImage(shown, 0, 0, w, h, null);
				}
				g.setColor(Color.DARK_GRAY);
				g.fillRect(0, h, w, BAR * SCALE);
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(8, h + 6, w / 2 - 16, BAR * SCALE - 12);
				g.fillRect(w / 2 + 8, h + 6, w / 2 - 16, BAR * SCALE - 12);
				g.setColor(Color.BLACK);
				g.drawString("F1", w / 4 - 6, h + BAR * SCALE / 2 + 5);
				g.drawString("F2", w * 3 / 4 - 6, h + BAR * SCALE / 2 + 5);
			}
		};
		panel.setPreferredSize(new Dimension(frame.getWidth() * SCALE, (frame.getHeight() + BAR) * SCALE));
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				mousePress(e.getX() / SCALE, e.getY() / SCALE);
			}

			public void mouseDragged(MouseEvent e) {
				mouseDrag(e.getX() / SCALE, e.getY() / SCALE);
			}

			public void mouseReleased(MouseEvent e) {
				mouseRelease(e.getX() / SCALE, e.getY() / SCALE);
			}

			public void mouseWheelMoved(MouseWheelEvent e) {
				mouseWheel(e.getX() / SCALE, e.getY() / SCALE, e.getWheelRotation());
			}
		};
		panel.addMouseListener(mouse);
		panel.addMouseMotionListener(mouse);
		panel.addMouseWheelListener(mouse);
		window = new JFrame(getPackageName());
		panel.setFocusable(true);
		panel.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int mask = keyMask(e.getKeyCode());
				// The keyboard's own repeat is left out: Keys repeats held keys.
				if (mask != 0 && (heldKeys & mask) == 0) {
					heldKeys |= mask;
					key(mask, true);
				}
			}

			public void keyReleased(KeyEvent e) {
				int mask = keyMask(e.getKeyCode());
				if (mask != 0) {
					heldKeys &= ~mask;
					key(mask, false);
				}
			}
		});
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closed = true;
			}
		});
		window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		window.setResizable(false);
		window.add(panel);
		window.pack();
		window.setLocationRelativeTo(null);
		window.setVisible(true);
		panel.requestFocusInWindow();
	}
}

