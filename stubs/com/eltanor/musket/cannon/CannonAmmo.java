// Stand-in for the cannon mod's CannonAmmo: what a gun is loaded with.
package com.eltanor.musket.cannon;

public enum CannonAmmo { NONE, ROUND_SHOT, SHELL, CANISTER }
