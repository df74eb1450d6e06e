/*
 * Shared static state: a byte buffer, its length and three boolean flags.
 */
package com.lorvarex.www.wifi;

class public_info {
    static byte[] buf = null;
    static int buf_length;

    static boolean need_send_cmd = false;
    static boolean recv_thread_exit = false;
    static boolean info_thread_exit = false;

}
