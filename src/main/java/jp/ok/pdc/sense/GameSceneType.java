/*
 * Game kinds; GameScene only has branches for the first four.
 */
package jp.ok.pdc.sense;

enum GameSceneType {
	GameSceneTypeCircle,
	GameSceneTypeTime,
	GameSceneTypeAngle,
	GameSceneTypeLength,
	GameSceneTypeNone,
	GameSceneTypeDebug
}
