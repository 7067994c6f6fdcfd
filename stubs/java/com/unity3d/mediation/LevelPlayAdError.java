// Stand-in for LevelPlay's ad error.
package com.unity3d.mediation;

public class LevelPlayAdError {
}
