package com.lorvarex.www.wifi;

class public_info {
    static byte[] buf = null;
    /**
     * Being a byte, this holds only -128 to 127.
     */
    static byte buf_length;

    static boolean need_send_cmd = false;
    static boolean recv_thread_exit = false;
    static boolean info_thread_exit = false;

}
