// Stand-in for the ironSource ad SDK, which no registry here serves: only what the game calls.
package com.ironsource.mediationsdk.logger

class IronSourceError
