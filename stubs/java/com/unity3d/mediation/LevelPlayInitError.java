// Stand-in for LevelPlay's init error type.
package com.unity3d.mediation;

public class LevelPlayInitError {
}
