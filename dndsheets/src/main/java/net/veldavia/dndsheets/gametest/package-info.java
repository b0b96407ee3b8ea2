/**
 * Parameters and return values in this package default to non-null for nullness tools.
 */
@ParametersAreNonnullByDefault
@MethodsReturnNonnullByDefault
package net.veldavia.dndsheets.gametest;

import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.MethodsReturnNonnullByDefault;
