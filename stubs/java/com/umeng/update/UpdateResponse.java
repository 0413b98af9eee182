// Stand-in for the Umeng update SDK's answer (no registry serves it).
package com.umeng.update;

public class UpdateResponse {
}
