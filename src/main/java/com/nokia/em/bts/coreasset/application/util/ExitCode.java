/*
 * Defines the integer exit codes the tools report, as constants only with no methods. Codes 0 to
 * 10 form the shared group, and each later group, marked by a heading comment, takes a run of
 * numbers for one tool or operation. Most groups end with UNRESERVED names that hold spare numbers
 * of their run, and some numbers between runs have no name at all.
 */
package com.nokia.em.bts.coreasset.application.util;

public class ExitCode {
    // GENERAL EXIT CODES (shared)
    public static final int COMMON_OK = 0;
    /**
     * COMMON_OK is the only code equal to 0, so a caller checking for success compares against it
     * alone; every other code here is nonzero.
     */
    public static final int COMMON_NOT_OK = 1;
    public static final int COMMON_INVALID_OPERATION = 2;
    public static final int COMMON_INVALID_PARAMETERS = 3;
    public static final int COMMON_SITE_UNREACHABLE = 4;
    public static final int COMMON_SITE_RESERVED = 5;
    public static final int COMMON_SITE_LOGIN_FAILED = 6;
    public static final int COMMON_UNEXPECTED_ERROR = 7;
    public static final int COMMON_TIMEOUT = 8;
    public static final int COMMON_SITE_PASSWORD_EXPIRED = 9;
    /**
     * 10 closes the shared run; tool-specific codes begin at 11.
     */
    public static final int COMMON_UNRESERVED_4 = 10;

    // FILE COLLECTOR SPECIFIC EXIT CODES
    public static final int FILE_COLLECTOR_FILES_MISSING = 11;
    /**
     * The file collector run is 11 to 13; 14 and 15 carry no name, and the software update run
     * starts at 16.
     */
    public static final int FILE_COLLECTOR_UNRESERVED_1 = 12;
    public static final int FILE_COLLECTOR_UNRESERVED_2 = 13;

    // SW UPDATE SPECIFIC EXIT CODES
    public static final int SW_UPDATE_UNZIP_FAILED = 16;
    /**
     * Within the software update run, 20 has no name; its placeholders sit at 21 and 22.
     */
    public static final int SW_UPDATE_FAILED = 17;
    public static final int SW_UPDATE_ABORTED = 18;
    public static final int SW_UPDATE_ACTIVATION_FAILED = 19;
    public static final int SW_UPDATE_UNRESERVED_1 = 21;
    public static final int SW_UPDATE_UNRESERVED_2 = 22;
    
    // COMMISSIONING TOOL SPECIFIC EXIT CODES
    public static final int COMMISSIONING_PREVALIDATION_FAILED = 23;
    public static final int COMMISSIONING_INCORRECT_PARAMETERS = 24;
    public static final int COMMISSIONING_INVALID_PARAMETER_FILE = 25;
    public static final int COMMISSIONING_SCF_CREATION_FAILED = 26;
    public static final int COMMISSIONING_SCF_SEND_FAILED = 27;
    public static final int COMMISSIONING_SCF_ACTIVATION_FAILED = 28;
    public static final int COMMISSIONING_SCF_REJECTED = 29;
    public static final int COMMISSIONING_HW_MODEL_MISSING = 30;
    /**
     * COMMISSIONING_NO_CHANGES takes 31, leaving 32 as the only commissioning placeholder in the
     * 23 to 32 run.
     */
    public static final int COMMISSIONING_NO_CHANGES = 31;    
    public static final int COMMISSIONING_UNRESERVED_2 = 32;
    
    // BATCH TOOL RUNNER SPECIFIC EXIT CODES
    public static final int BATCH_UNKNOWN_TOOL = 33;
    public static final int BATCH_TOOL_FAILED = 34;
    public static final int BATCH_INVALID_FILE = 35;
    public static final int BATCH_UNRESERVED_1 = 36;

    // ALARMS TOOL SPECIFIC EXIT CODES
    public static final int ALARMS_FOUND = 37;
    /**
     * Alarms take 37 to 39; 40 and 41 have no name, so the transmission status run begins at 42.
     */
    public static final int ALARMS_UNRESERVED_1 = 38;
    public static final int ALARMS_UNRESERVED_2 = 39;
    
    // TRANSMISSION STATUS TOOL SPECIFIC EXIT CODES
    public static final int TRANSMISSION_STATUS_HW_MODEL_MISSING = 42;
    public static final int TRANSMISSION_STATUS_INFORMATION_MISSING = 43;
    public static final int TRANSMISSION_STATUS_UNRESERVED_1 = 44;
    public static final int TRANSMISSION_STATUS_UNRESERVED_2 = 45;
    
    // OUTPUT POWER TOOL SPECIFIC EXIT CODES
    public static final int OUTPUT_POWER_HW_MODEL_MISSING = 46;
    public static final int OUTPUT_POWER_INFORMATION_MISSING = 47;
    public static final int OUTPUT_POWER_UNRESERVED_1 = 48;
    public static final int OUTPUT_POWER_UNRESERVED_2 = 49;

    // SW VERSIONS SPECIFIC EXIT CODES
    public static final int SW_VERSIONS_FETCH_FAILED = 50;
    public static final int SW_VERSIONS_UNRESERVED_1 = 51;
    public static final int SW_VERSIONS_UNRESERVED_2 = 52;
    
    // SCF SPECIFIC EXIT CODES
    public static final int SCF_FETCH_FAILED = 53;
    public static final int SCF_UNRESERVED_1 = 54;
    public static final int SCF_UNRESERVED_2 = 55;
    
    // ALARM HISTORY TOOL SPECIFIC EXIT CODES
    public static final int ALARM_HISTORY_FETCH_FAILED = 56;
    public static final int ALARM_HISTORY_UNRESERVED_1 = 57;
    public static final int ALARM_HISTORY_UNRESERVED_2 = 58;

    // GPS STATUS TOOL SPECIFIC EXIT CODES
    public static final int GPS_STATUS_ALARMS_FOUND = 59;
    public static final int GPS_STATUS_HW_MODEL_MISSING = 60;
    public static final int GPS_STATUS_NOT_FOUND = 61;
    public static final int GPS_STATUS_UNRESERVED_1 = 62;
    public static final int GPS_STATUS_UNRESERVED_2 = 63;
    
    /**
     * The RAD_PARAMS run 64 to 67 has no heading comment but follows the same layout of two codes
     * and two placeholders.
     */
    public static final int RAD_PARAMS_INVALID = 64;
    public static final int RAD_PARAMS_FAILED = 65;
    public static final int RAD_PARAMS_UNRESERVED_1 = 66;
    public static final int RAD_PARAMS_UNRESERVED_2 = 67;
    
    // OBJECT OPERATION (GENERIC FOR LTE)
    public static final int OBJECT_OPERATION_NOT_FOUND = 68;
    public static final int OBJECT_OPERATION_FAILED = 69;
    public static final int OBJECT_OPERATION_HW_MODEL_MISSING = 70;
    public static final int OBJECT_OPERATION_UNRESERVED_2 = 71;

    // REMOTE CONNECTION SERVER
    public static final int REMOTE_SERVER_NOT_STARTED = 72;
    /**
     * Remote connection server codes start at 72 and go up to 75.
     */
    public static final int REMOTE_NOT_CONNECTED = 73;
    public static final int REMOTE_ALREADY_CONNECTED = 74;
    public static final int REMOTE_INVALID_JSON = 75;
    public static final int REMOTE_UNRESERVED_1 = 74;
    public static final int REMOTE_UNRESERVED_2 = 75;

    // ETH OUTBOUND SECURITY
    public static final int ETHSEC_CHANGE_FAILED = 76;
    public static final int ETHSEC_NO_MASTER = 77;
    public static final int ETHSEC_UNRESERVED_1 = 78;
    public static final int ETHSEC_UNRESERVED_2 = 79;

    // RF TEST TOOL SPECIFIC EXIT CODES
    public static final int RF_TEST_START_FAILED = 80;
    /**
     * The RF test run 80 to 88 holds nine codes and no placeholders, so IP test codes follow
     * directly at 89.
     */
    public static final int RF_TEST_ABORTED = 81;
    public static final int RF_TEST_UNABLE_TO_STORE_FILE = 82;
    public static final int RF_TEST_UNABLE_TO_GENERATE_FILE = 83;
    public static final int RF_TEST_UNABLE_TO_EXECUTE = 84;
    public static final int RF_TEST_UNKNOWN_RESULT = 85;
    public static final int RF_TEST_FILE_TRANSFER_FAILED = 86;
    public static final int RF_TEST_TELECOM_NOT_RESPONDING = 87;
    public static final int RF_TEST_TELECOM_NOT_RELEASED = 88;
    
    // IP TEST TOOL SPECIFIC EXIT CODES
    public static final int IP_TEST_FAILED = 89;
    /**
     * IP_TEST_FAILED (89) and IP_TEST_NOT_OK (90) are separate values, so a caller must check both
     * to catch either outcome.
     */
    public static final int IP_TEST_NOT_OK = 90;
    public static final int IP_TEST_UNRESERVED_1 = 91;
    public static final int IP_TEST_UNRESERVED_2 = 92;
    
    // TILT (GENERIC FOR LTE) 
    public static final int TILT_OPERATION_INVALID_FILE = 93;
    /**
     * Tilt codes run 93 to 99 with the two placeholders at the top.
     */
    public static final int TILT_OPERATION_FAILED = 94;
    public static final int TILT_OPERATION_NOT_FOUND = 95;
    public static final int TILT_OPERATION_HW_MODEL_MISSING = 96;
    public static final int TILT_OPERATION_FILE_WRITE_FAILED = 97;
    public static final int TILT_OPERATION_UNRESERVED_1 = 98;
    public static final int TILT_OPERATION_UNRESERVED_2 = 99;

    // VSWR (GENERIC FOR LTE)
    public static final int VSWR_OPERATION_FAILED = 100;
    /**
     * The VSWR run 100 to 102 has no placeholders; test model codes begin at 103.
     */
    public static final int VSWR_HW_MODEL_MISSING = 101;
    public static final int VSWR_ANTENNA_NOT_FOUND = 102;
    
    // TEST MODEL (GENERIC FOR LTE) 
    public static final int TEST_MODEL_HW_MODEL_MISSING = 103;
    public static final int TEST_MODEL_CELL_NOT_FOUND = 104;
    public static final int TEST_MODEL_START_FAILED = 105;
    public static final int TEST_MODEL_UNRESERVED_1 = 106;
    public static final int TEST_MODEL_UNRESERVED_2 = 107;
    
    // LTE BLOCK SPECIFIC EXIT CODES
    public static final int BLOCK_FAULTS_CONFIGURATION_MISSING = 108;
    /**
     * LTE block fault codes take 108 to 110, with placeholders at 111 and 112.
     */
    public static final int BLOCK_FAULTS_CREATE_FAILED = 109;
    public static final int BLOCK_FAULTS_MO_MISSING = 110;
    public static final int BLOCK_FAULTS_UNRESERVED_1 = 111;
    public static final int BLOCK_FAULTS_UNRESERVED_2 = 112;
    
    // LTE BACKHAUL SPECIFIC EXIT CODES
    public static final int BACKHAUL_PARAMS_FETCH_FAILED = 113;
    /**
     * Backhaul parameter codes are 113 and 114, with 115 and 116 spare.
     */
    public static final int BACKHAUL_PARAMS_UPDATE_FAILED = 114;
    public static final int BACKHAUL_PARAMS_UNRESERVED_1 = 115;
    public static final int BACKHAUL_PARAMS_UNRESERVED_2 = 116;
    
    // NTP CHANGE SPECIFIC EXIT CODES
    public static final int NTP_CHANGE_FAILED = 117;
    /**
     * NTP change uses 117, with 118 and 119 spare.
     */
    public static final int NTP_CHANGE_UNRESERVED_1 = 118;
    public static final int NTP_CHANGE_UNRESERVED_2 = 119;
    
    // RF MONITORING SPECIFIC EXIT CODES
    public static final int RFMONITORING_MATLAB_NOT_INSTALL = 120;
	/**
	 * RF monitoring codes are 120 and 121, with 122 and 123 spare.
	 */
	public static final int RFMONITORING_ANTENNA_NOT_FOUND = 121;
	public static final int RFMONITORING_UNRESERVED_1 = 122;
	public static final int RFMONITORING_UNRESERVED_2 = 123;
	
	// OTHER LTE SPECIFIC EXIT CODES 
    public static final int BLOCK_UNIT_UNBLOCKABLE_SLAVE = 124;
    /**
     * The remaining codes skip ahead: 124, then 130 and 135, with nothing named in between.
     */
    public static final int ROLLBACK_TO_PASSIVE_SW_FAILED = 130;
	
	/**
	 * At 135 this is the highest value defined here.
	 */
	public static final int SSH_SERVICE_CHANGE_FAILED = 135;

}
