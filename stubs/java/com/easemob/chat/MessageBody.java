// Stand-in for the Easemob chat SDK's message body (no registry serves the SDK).
package com.easemob.chat;

public abstract class MessageBody {
}
