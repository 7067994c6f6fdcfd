// Stand-in for LevelPlay's ad info.
package com.unity3d.mediation;

public class LevelPlayAdInfo {
}
