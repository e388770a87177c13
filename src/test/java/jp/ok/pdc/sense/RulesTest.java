/*
 * Checks ScoreCalculate's score formulas for each game with worked values, and RankingScene's
 * stored top-five order and its separate length tables per unit. It also checks NumberLabel's
 * glyph strings and width, and LinearEquations' elimination with row swaps. The ranking tests
 * persist through the app's preferences; the others are plain calculations, though each still runs
 * after GameDriver's app start.
 */
package jp.ok.pdc.sense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import jp.ok.pdc.sense.ScoreCalculate.KindOfGame_Key;

import org.junit.Test;

/** Scoring, the ranking's order, the number labels and the solver. */
public class RulesTest extends GameDriver {
	private final ScoreCalculate calc = new ScoreCalculate();

	@Test
	public void circleScoreMapsRoundnessBetweenLimits() {
		assertEquals(100f, calc.getScoreCalculateDataforKind(KindOfGame_Key.KindOfGameCircle, 100, 97), 0);
		assertEquals(50f, calc.getScoreCalculateDataforKind(KindOfGame_Key.KindOfGameCircle, 100, 78), 0);
		// at or under the minimum the score is 0, returned as 1
		assertEquals(1f, calc.getScoreCalculateDataforKind(KindOfGame_Key.KindOfGameCircle, 100, 60), 0);
	}

	@Test
	public void timeScoreIsSignedAndZeroOutsideTolerance() {
		// With target 7, one second over scores +50 and one second under scores -50, so the sign
		// tells over from under.
		assertEquals(50f, calc.getScoreCalculateDataforKind(KindOfGame_Key.KindOfGameTime, 7, 8), 0.01);
		assertEquals(-50f, calc.getScoreCalculateDataforKind(KindOfGame_Key.KindOfGameTime, 7, 6), 0.01);
		// 2.5 s off lies outside the tolerance, and the zero score comes back as -1, which keeps
		// the sign.
		assertEquals(-1f, calc.getScoreCalculateDataforKind(KindOfGame_Key.KindOfGameTime, 7, 4.5f), 0);
	}

	@Test
	public void angleScoreTruncatesForToleranceAndRoundsForMargin() {
		// 99.6 truncates to 99 (inside the 10 tolerance) but rounds to 100 for the margin: 0, so 1
		assertEquals(1f, calc.getScoreCalculateDataforKind(KindOfGame_Key.KindOfGameAngle, 90, 99.6f), 0);
		// Five degrees under the 90 target gives -50.
		assertEquals(-50f, calc.getScoreCalculateDataforKind(KindOfGame_Key.KindOfGameAngle, 90, 85), 0.01);
	}

	@Test
	public void lengthScoreUsesTheMarginAroundTheTarget() {
		// With target 3, 0.5 over gives 75; 2 over is past the margin, so the result is the floor
		// value 1.
		assertEquals(75f, calc.getScoreCalculateDataforKind(KindOfGame_Key.KindOfGameLength, 3, 3.5f), 0.01);
		assertEquals(1f, calc.getScoreCalculateDataforKind(KindOfGame_Key.KindOfGameLength, 3, 5f), 0);
	}

	/**
	 * Reads slots 0 to 4 of a game's table from keys made of the prefix, "Error" and the slot
	 * number.
	 */
	private static float[] errors(GameSceneType type, String key) {
		HashMap<Integer, HashMap<String, Float>> map = RankingScene.loadRankig(type);
		float[] errors = new float[5];
		for (int i = 0; i < 5; i++) {
			errors[i] = map.get(i).get(key + "Error" + i);
		}
		return errors;
	}

	@Test
	public void rankingKeepsTheFiveSmallestErrorsNewestFirstOnTies() {
		// By magnitude the five smallest are 5, 10 and -10, -20 and -30. 10 and -10 tie, and -10
		// was saved first, so the newer 10 ranks above it.
		float[] saved = { -20, -10, -30, 10, 40, 5, 50 };
		for (float error : saved) {
			RankingScene.saveRanking(GameSceneType.GameSceneTypeCircle, 100, 100 + error, error);
		}
		assertArrayEquals(new float[] { 5, 10, -10, -20, -30 }, errors(GameSceneType.GameSceneTypeCircle, "circleKey"), 0);
	}

	@Test
	public void lengthRankingIsKeptPerUnit() {
		OptionScene.setLengthState(false);
		// This is saved while cm is selected, so only the cm table gets 0.5 and the inch table's
		// first error stays 0.
		RankingScene.saveRanking(GameSceneType.GameSceneTypeLength, 3, 3.5f, 0.5f);
		OptionScene.setLengthState(true);
		assertEquals(0f, errors(GameSceneType.GameSceneTypeLength, "lengthInchKey")[0], 0);
		OptionScene.setLengthState(false);
		assertEquals(0.5f, errors(GameSceneType.GameSceneTypeLength, "lengthCmKey")[0], 0);
	}

	@Test
	public void numberLabelTakesTwoCellsADigitAndSkipsUnknownCharacters() {
		NumberLabel label = new NumberLabel("+1.5x", NumberLabel.NumberLabel_color.sense2_numberLabel_black,
				NumberLabel.NumberLabel_unit.sense2_numberLabel_percent);
		// + (2) 1 (2) . (1) 5 (2) % (4); x is dropped
		assertEquals("()23.:;DEFG", label.numberLabel.getString());
		// Eleven cells at 30 units each give a width of 330.
		assertEquals(11 * 30, label.getContentSize().width, 0);
		// setNumberString replaces the digits on the same label and keeps its unit cells.
		label.setNumberString("-90:");
		assertEquals(",-BC01/DEFG", label.numberLabel.getString());
	}

	private static LinearEquations solve(double[][] a) {
		// Three unknowns need a 3x4 augmented matrix, whose last column is the right-hand side.
		LinearEquations eq = new LinearEquations(3);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++) {
				eq.setParameter(i, j, a[i][j]);
			}
		}
		// resolve reduces the matrix in place, and the solution is then read from column 3.
		eq.resolve();
		// x = 1, y = 2, z = 3 stand in the right-hand column
		assertArrayEquals(new double[] { 1, 2, 3 }, new double[] { eq.getValue(0, 3), eq.getValue(1, 3), eq.getValue(2, 3) }, 1e-9);
		return eq;
	}

	@Test
	public void linearEquationsSolveWithRowSwapsAndReadZeroOutside() {
		// the zero pivot swaps the first two rows
		LinearEquations eq = solve(new double[][] { { 0, 2, 1, 7 }, { 1, 1, 1, 6 }, { 2, 1, 3, 13 } });
		// After resolve, the diagonal entry of the reduced matrix reads 1.
		assertEquals(1, eq.getMatrix(2, 2), 1e-9);
		// getInit returns the matrix as it was set, so row 0's right-hand side is still 7.
		assertEquals(7, eq.getInit(0, 3), 0);
		// Indices outside the 3x4 matrix read as 0 instead of throwing.
		assertEquals(0, eq.getMatrix(0, 4), 0);
		assertEquals(0, eq.getValue(3, 0), 0);
		// the second pivot is 1 at the start and 0 once the first column is cleared
		solve(new double[][] { { 1, 1, 0, 3 }, { 1, 1, 1, 6 }, { 0, 1, 1, 5 } });
	}
}
