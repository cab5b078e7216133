package com.evsara.snsutils;

/**
 * Base class of the game's plug-ins.
 */
public abstract class SNSPluginBase {
}
