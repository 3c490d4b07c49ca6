package cynoLia;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Shows the SSH options only while the destination is an sftp:// path.
 */
class DestPathKeyAdapter extends KeyAdapter {
	/**
	 * On key release the text already includes the typed key. Case is ignored.
	 */
	public void keyReleased(KeyEvent event) {
		move.sshOptionsPanel.setVisible(move.destPath.getText().toUpperCase().startsWith("SFTP://"));
	}
	final Move move;
	DestPathKeyAdapter(Move move) {
		this.move = move;
	}
}
