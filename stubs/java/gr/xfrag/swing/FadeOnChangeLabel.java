/*
 * Stand-in for the label of the small gr.xfrag.swing library, which no Maven registry serves.
 * Written from its one caller, MainPanel: a JLabel whose new text fades in when setText changes it.
 */
package gr.xfrag.swing;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

public class FadeOnChangeLabel extends JLabel {
	private static final int STEPS = 10;
	private static final int STEP_DELAY = 50;

	private Color color;
	private int step;
	private final Timer timer = new Timer(STEP_DELAY, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			step++;
			if (step >= STEPS) {
				timer.stop();
				FadeOnChangeLabel.super.setForeground(color);
			} else {
				FadeOnChangeLabel.super.setForeground(new Color(color.getRed(), color.getGreen(),
						color.getBlue(), color.getAlpha() * step / STEPS));
			}
		}
	});

	public void setText(String text) {
		String oldText = getText();
		super.setText(text);
		if (color != null && text != null && !text.equals(oldText)) {
			step = 0;
			super.setForeground(new Color(color.getRed(), color.getGreen(), color.getBlue(), 0));
			timer.restart();
		}
	}

	public void setForeground(Color fg) {
		color = fg;
		if (timer == null || !timer.isRunning()) {
			super.setForeground(fg);
		}
	}
}
