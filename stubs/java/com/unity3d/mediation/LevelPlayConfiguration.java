// Stand-in for LevelPlay's configuration type.
package com.unity3d.mediation;

public class LevelPlayConfiguration {
}
