package pay.safety.ui;

/**
 * Pure utility that maps a scan stage type and its progress value to an overall progress percentage.
 * Type 3 maps to the 0–12 range, type 0 to the 12–70 range and all other types to the 70–100 range.
 * Has no state; purely a mathematical transformation.
 */

public class ProgressCalculator {
    public static int calculateProgress(int type, int stagePercent) {
	// Integer math truncates. With 50, type 3 gives 6, type 0 gives 41 and any other type gives
	// 85. Input is not clamped.
	int score = type == 3 ?
		stagePercent * 12 / 100 :
		type == 0 ? stagePercent * 58 / 100 + 12 : stagePercent * 30 / 100 + 70;
	return score;
    }
}
