package tasks;

import java.util.Properties;
import java.util.Vector;

/**
 * A copy that removes the source: a rename where the destination allows it, else a copy and a
 * delete.
 */
public class MoveTask extends CopyTask {
	public MoveTask(Properties prefs, Vector items, Properties info, Vector threads) {
		super(prefs, items, info, threads);
		move = true;
	}
}
