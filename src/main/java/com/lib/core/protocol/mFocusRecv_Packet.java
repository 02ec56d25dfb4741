/*
 * Parses packets received from a network stream into per-channel header state and, for data units,
 * into ready-made video, audio or POS items. The constructor builds one header object of each kind
 * and one Java BlowFish1 instance id for each of 64 channels, then starts the native BlowFish code
 * loaded in the static block. parsePacket reads the channel and packet type from the first two
 * bytes. A video-header packet walks a run of tagged sections and stores each one under that
 * channel. A data-unit packet then relies on those stored sections for the encryption mode, stream
 * numbers, frame size and creation date, so a channel's header packet must be parsed before its
 * data units. Results are left in newRecvItem, newRecvAItem or newRecvPOSItem, and each is
 * assigned only on the path that builds it.
 */
package com.lib.core.protocol;

import com.lib.core.encrypt.BlowFish1;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import kr.co.telviren.lib.network.NetHdr_Packet;
import kr.co.telviren.lib.network.mFocusPacketItem;
import kr.co.telviren.lib.network.mFocusPacketItemHdr_ASPO;
import kr.co.telviren.lib.network.mFocusPacketItem_Hdr_DO;
import kr.co.telviren.lib.network.mFocusPacketItem_Hdr_EIPO;
import kr.co.telviren.lib.network.mFocusPacketItem_Hdr_FATH;
import kr.co.telviren.lib.network.mFocusPacketItem_Hdr_FPO;
import kr.co.telviren.lib.network.mFocusPacketItem_Hdr_GHO;
import kr.co.telviren.lib.network.mFocusPacketItem_Hdr_IFIPO;
import kr.co.telviren.lib.network.mFocusPacketItem_Hdr_VSPO;
import kr.co.telviren.lib.util.NetworkUtil;

/**
 * All per-channel arrays are indexed by ch_no, which is taken from the first byte of each packet.
 * State persists between calls, so one data unit is read against whatever header sections that
 * channel received last.
 */
public class mFocusRecv_Packet extends NetHdr_Packet{
	
	/**
	 * Values written to m_DataUnitType of the output items, so a consumer can tell which of the
	 * three item kinds it received.
	 */
	public static final int  PACKET_TYPE_VIDEO =0;
	public static final int  PACKET_TYPE_AUDIO =1;
	public static final int  PACKET_TYPE_POS =2;

	/**
	 * Sizes every per-channel array, and parsePacket rejects any channel byte outside 0..CH_MAX-1.
	 */
	public static final int CH_MAX= 64;
	
	public static final int RECV_BUFF_LIMIT= 20;

	/**
	 * Set from a signed byte, so channel bytes 128-255 arrive as negative numbers and the range
	 * check drops them.
	 */
	public int ch_no;
	/**
	 * Read from byte 1 and compared with DATA_TYPE_VIDEOHEADER and DATA_TYPE_DATAUNIT. Any other
	 * value leaves the packet unparsed after the channel is recorded.
	 */
	public int data_type;
	
    /**
     * The one header object that is shared by all channels rather than kept per channel, so a GHO
     * section on any channel overwrites it.
     */
    public mFocusPacketItem_Hdr_GHO  m_GHO=null;
    public mFocusPacketItem_Hdr_FPO[]  m_FPO=null;	    
    public mFocusPacketItem_Hdr_VSPO[]  m_VSPO=null;
    public mFocusPacketItemHdr_ASPO [] m_ASPO=null;
    public mFocusPacketItem_Hdr_IFIPO[] m_IFIPO=null;
    public mFocusPacketItem_Hdr_EIPO[] m_EIPO=null;
    public mFocusPacketItem_Hdr_DO[] m_DO=null;
    public mFocusPacketItem_Hdr_FATH[] m_Fath=null;
    public mFocusPacketItem [] m_DataUnit=null;
    /**
     * Per-channel gate on video output. A GHO section clears it, and the first intra-flagged video
     * data unit sets it. Until it is set, video data units on that channel produce no item.
     */
    public boolean [] m_bFirstIntraCheck=null;

    /**
     * Output of the last video data unit. It is set to null when the payload fails the checks, and
     * it is left untouched by calls that take another path.
     */
    public DataItem_Video_Recv newRecvItem;
    public DataItem_Audio_Recv newRecvAItem;
    public DataItem_POS_Recv newRecvPOSItem;
    
     /* e_DATA_TYPE 
     0					비디오 헤더 
     1					Data Unit 
     */
	public static final int DATA_TYPE_VIDEOHEADER			= 0;
	/**
	 * Selects the branch in parsePacket. Type 0 holds tagged header sections and type 1 holds one
	 * data unit.
	 */
	public static final int DATA_TYPE_DATAUNIT				= 1;
	
	
	
	   /* Codec Type
	   0					G723 
	   1					ADPCM
	   2					TW_ADPCM 
	   3					G711 
	   4					Hi_ADPCM
	   */
		public static final int CODEC_TYPE_G723				= 0;
		/**
		 * These values go into mCodecType of the audio item. The audio branch picks one by
		 * matching the ASPO class id against the gCLSID tables.
		 */
		public static final int CODEC_TYPE_ADPCM				= 1;
		public static final int CODEC_TYPE_TW_ADPCM			= 2;
		public static final int CODEC_TYPE_G_711				= 3;
		public static final int CODEC_TYPE_HI_ADPCM			= 4;
		/**
		 * Assigned when the 16-byte audio class id equals none of the five tables.
		 */
		public static final int CODEC_TYPE_UNKNOWN				= 5;

		// Encryption modes
		public static final int E_NONE					= 0;
		/**
		 * parsePacket compares these against byEncriptMode with == only. E_BlowFish1 selects the
		 * native decryption of the first 80 bytes. E_STDBF8 to E_STDBF160 select the Java
		 * BlowFish1 on the first 8, 16, 32 or 160 bytes of intra frames. E_NONE selects a
		 * start-bytes check.
		 */
		public static final int E_XOR_STRING			= 1;
		public static final int E_XOR_DWORD			= 2;
		public static final int E_BLOWFISH				= 4;
		public static final int E_USER_PWD_NOT_SAVE	= 8;
		public static final int E_BlowFish1			= 16;
		/**
		 * The range test in parsePacket uses E_STDBF8..E_STDBF160 (17..20) to decide when to load
		 * the Java per-channel key, so new modes added inside that range get their key loaded too.
		 */
		public static final int E_STDBF8				= 17;
		public static final int E_STDBF16				= 18;
		public static final int E_STDBF32				= 19;
		public static final int E_STDBF160				= 20;
		public static final int E_USER_PWD				= 128;
	
	/**
	 * Each table is a 16-byte class id compared whole with Arrays.equals against the ASPO
	 * byClsAudio field. The G.711 pair differ only in the mSubType they set (0 or 1).
	 */
	public static final byte[] gCLSID_TW_ADPCM			= {(byte)0x9c,0x57,0x4c,0x40,0x2b,0x0c,(byte)0xca,0x40,(byte)0x9f,0x63,(byte)0xef,(byte)0xad,0x6c,0x0e,(byte)0xcd,(byte)0x93};
	public static final byte[] gCLSID_G723				= {(byte)0xb9,0x1b,0x6e,(byte)0xd5,0x3a,(byte)0xec,0x38,0x49,(byte)0xa2,(byte)0x96,(byte)0xc8,(byte)0xa1,0x0d,0x76,(byte)0xc6,0x1c};
	public static final byte[] gCLSID_G711_aLAW			= {0x1c,0x3c,0x48,(byte)0xfa,(byte)0xe3,(byte)0xe3,(byte)0x92,0x42,(byte)0x91,0x76,0x36,0x11,0x65,0x2b,0x1f,0x25};
	public static final byte[] gCLSID_G711_uLAW			= {0x3d,(byte)0xb2,(byte)0xa5,(byte)0xd1,0x79,0x17,(byte)0xf2,0x4e,(byte)0xa2,(byte)0xfc,0x52,0x61,(byte)0xce,(byte)0xba,(byte)0x8f,0x69};
	public static final byte[] gCLSID_HI_ADPCM			= {(byte)0xb5,(byte)0xe7,(byte)0xa7,0x0a,0x5c,(byte)0xb6,0x2b,0x48,(byte)0x9b,0x58,(byte)0x9d,(byte)0xcf,(byte)0xce,0x32,0x22,0x46};
		
		// Native Functions
	    public native void lib_InitBlowFish();
	    /**
	     * The native side holds a single seed key for the whole instance, unlike the Java path,
	     * which keeps one id per channel. A channel in E_BlowFish1 mode therefore decrypts with
	     * whichever key was set most recently.
	     */
	    public native void lib_ReleaseBlowFish();
	    
	    /**
	     * parsePacket passes the item's own buffer and the byte count to decrypt, and it does not
	     * copy anything back afterwards.
	     */
	    public native void lib_DecryptionBlowFish(byte[] value, int length);
	    
	    public native void lib_setSeedkeyBlowFish(byte[] value);
	    
	    /**
	     * Used so that the native key is re-seeded only when a header brings a different four-byte
	     * key.
	     */
	    public native boolean lib_IsEqualSeedKeyBlowFish(byte[] value);
	    
	    /**
	     * A single Java BlowFish1 object. Each channel's key and decryption go through the handle
	     * stored in m_BlowFish1_id for that channel.
	     */
	    public BlowFish1 m_BlowFish1;
	    public long m_BlowFish1_id[]=null;
	 
	    
	    static {  
	    	// Runs once when the class is initialised. If the native library cannot be found,
	    	// loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
	    	System.out.println("System Load Library jni_BlowFish");
	    	System.loadLibrary("jni_BlowFish");
	    }
	    
	    
	    /**
	     * Allocates every header slot up front, so parsePacket can dereference any channel index
	     * without null checks. It creates one BlowFish1 handle per channel and then initialises
	     * the native BlowFish state.
	     */
	    public mFocusRecv_Packet()
		{	
			super();

			m_GHO = new mFocusPacketItem_Hdr_GHO();
			
			 m_FPO= new mFocusPacketItem_Hdr_FPO[CH_MAX];
			 m_VSPO= new mFocusPacketItem_Hdr_VSPO[CH_MAX];
			 m_ASPO= new mFocusPacketItemHdr_ASPO[CH_MAX];
			 m_IFIPO= new mFocusPacketItem_Hdr_IFIPO[CH_MAX];
			 m_EIPO= new mFocusPacketItem_Hdr_EIPO[CH_MAX];
			 m_DO= new mFocusPacketItem_Hdr_DO[CH_MAX];
			 m_DataUnit= new mFocusPacketItem[CH_MAX];
			 m_bFirstIntraCheck= new boolean[CH_MAX];
			 m_Fath= new mFocusPacketItem_Hdr_FATH[CH_MAX];
						 
		   
			m_BlowFish1 = new BlowFish1 ();
		    m_BlowFish1_id=new long[CH_MAX];
			
			// The loop fills all CH_MAX slots of every array. A replaced slot must also be
			// non-null, because parsePacket calls release() on these objects before reuse.
			for(int i=0; i<CH_MAX; i++)
			{
				m_FPO[i]= new mFocusPacketItem_Hdr_FPO ();
				m_VSPO[i]= new mFocusPacketItem_Hdr_VSPO ();
				m_ASPO[i]= new mFocusPacketItemHdr_ASPO();
				m_IFIPO[i]= new mFocusPacketItem_Hdr_IFIPO ();
				m_EIPO[i]=  new mFocusPacketItem_Hdr_EIPO ();
				m_DO[i]= new mFocusPacketItem_Hdr_DO ();
				m_Fath[i]= new mFocusPacketItem_Hdr_FATH ();
				m_DataUnit[i]= new mFocusPacketItem ();
				// Starts each channel closed, so no video item is built until an intra frame is
				// seen.
				m_bFirstIntraCheck[i]=false;
				// java BlowFish instance per channel
				m_BlowFish1_id[i]=m_BlowFish1.create();
			}
	 		
			// C++ BlowFish
			lib_InitBlowFish();
		}		
		
		/**
		 * Returns true only when pos..pos+len lies inside both the declared length and the real
		 * array. The limit is the smaller of the two. The test is written as len<=limit-pos so
		 * that pos+len cannot overflow. Example: buff.length 100 and buffLen 120 give limit 100.
		 * Then pos 90 with len 10 passes, and len 11 fails. Negative lengths read from signed
		 * bytes also fail.
		 */
		private static boolean fits(byte[] buff, int buffLen, int pos, int len)
		{
			int limit= Math.min(buffLen, buff.length);
			return pos>=0 && len>=0 && pos<=limit && len<=limit-pos;
		}
		
		/**
		 * Layout: byte 0 is the channel, byte 1 is the packet type, and an optional "STL" at bytes
		 * 2-4 marks a 34-byte packet header instead of a 2-byte one. The body is then either a run
		 * of tagged header sections or one data unit. Length fields inside the body are read
		 * without checks, while most variable-length copies are guarded by fits().
		 */
		@SuppressWarnings("unused")
		public void parsePacket(byte [] buff, int buffLen)
		{
			if(buff==null)
				return;
				
				// Section ids are compared as 32-bit ints read with reverseByteArrayToInt. An id
				// that matches no case only moves the cursor past its 4 bytes, and the loop then
				// tries the next position.
				final int	G_hdr =0xFFFF0000;
				final int	G_fpo =0xFFF10000;
				final int	G_vspo =0xFFF20000;
				final int	G_aspo =0xFFF30000;
				final int	G_ifipo =0xFFF40000;
				final int	G_eipo =0xFFF50000;
				final int	G_do =0xFFF60000;
				final int	G_path =0xFFF80000;
				

				ch_no=buff[0];// Channel Number 
					
				if(ch_no<0 || ch_no>=CH_MAX)
					return;

				data_type= buff[1]; // Packet Type
				
				int skip=2;
				
				// The three bytes are decoded with the platform default charset and compared
				// ignoring case, so "stl" also selects the 34-byte header.
				if(new String(buff,2,3).compareToIgnoreCase("STL")==0)
					skip=34;

				int buffPos=skip;//Packet Header Size

				// The loop bound is buffLen minus the header size, not buffLen itself. For
				// example, buffLen 200 with an STL header stops the section scan at 166.
				int endPos=buffLen-skip;

				int len=0;
				int packet_id= 0;				
				if(data_type==DATA_TYPE_VIDEOHEADER)
				{
					// Each pass reads a 4-byte section id and advances past it. Most sections then
					// jump to their own start plus nLen, so unread trailing fields are skipped.
					while(buffPos < endPos )
					{
						
						packet_id= NetworkUtil.reverseByteArrayToInt(buff, buffPos);
							
						buffPos+=4; // jump next position
						
						switch(packet_id)
						{
						// Only the length field is consumed here, so the next id is read right
						// after it. Clearing the intra gate makes this channel wait for a fresh
						// intra frame after every new header.
						case G_hdr:// GHO_ID
							m_GHO.nGHO_ID= G_hdr;
							m_GHO.nGHO_Length= NetworkUtil.reverseByteArrayToInt(buff, buffPos);
							buffPos+=4;
							m_bFirstIntraCheck[ch_no]=false;
							break;
						case G_fpo:// FPO_ID
							
							// Marks where the section began, at its id, so that the jump below
							// treats nLen as counted from the id.
							int tempBuf=buffPos-4;
							
							// Clears the previous FPO contents before refilling, since a header
							// may omit optional parts such as the title.
							m_FPO[ch_no].release();

							m_FPO[ch_no].nFPO_ID= G_fpo;
							m_FPO[ch_no].nLen= NetworkUtil.reverseByteArrayToInt(buff, buffPos);
							buffPos+=4;							
							m_FPO[ch_no].byVersion= buff[buffPos];
							buffPos+=1;
							// Eight bytes after the version are skipped and not stored.
							buffPos+=8;
							
							m_FPO[ch_no].stStreamCreateDate= new mFocusPacketItem_Hdr_FPO.StreamDate();	
							m_FPO[ch_no].stStreamCreateDate.sGMTBias= NetworkUtil.reverseByteArrayToShort(buff, buffPos);
							buffPos+=2; 
							
							m_FPO[ch_no].stStreamCreateDate.sYear= NetworkUtil.reverseByteArrayToShort(buff, buffPos);
							buffPos+=2;
							
							m_FPO[ch_no].stStreamCreateDate.byMonth= buff[buffPos];
							buffPos+=1; 
							m_FPO[ch_no].stStreamCreateDate.byDay= buff[buffPos];
							buffPos+=1; 
							m_FPO[ch_no].stStreamCreateDate.byHour= buff[buffPos];
							buffPos+=1; 
							m_FPO[ch_no].stStreamCreateDate.byMin= buff[buffPos];
							buffPos+=1; 
							m_FPO[ch_no].stStreamCreateDate.bySec= buff[buffPos];
							buffPos+=1;

							m_FPO[ch_no].stStreamCreateDate.byFlag= buff[buffPos];
							buffPos+=1; 							
							m_FPO[ch_no].stStreamCreateDate.nDSTBias= NetworkUtil.reverseByteArrayToShort(buff, buffPos);
							buffPos+=2; 							
							
							// This mode byte decides later how each video payload on the channel
							// is decrypted or checked.
							m_FPO[ch_no].byEncriptMode	= (byte)(0xff & buff[buffPos]);
							buffPos+=1; 							
							
							// The four key bytes are passed whole as the seed key to both the
							// native and the Java BlowFish paths below.
							m_FPO[ch_no].byEncryptionKey= new byte[4];
							m_FPO[ch_no].byEncryptionKey[0]= buff[buffPos];
							buffPos+=1;
							
							m_FPO[ch_no].byEncryptionKey[1]= buff[buffPos];
							buffPos+=1;
							
							m_FPO[ch_no].byEncryptionKey[2]= buff[buffPos];
							buffPos+=1;
							
							m_FPO[ch_no].byEncryptionKey[3]= buff[buffPos];							
							buffPos+=1;
							
							m_FPO[ch_no].nUserPWCRC 		= NetworkUtil.reverseByteArrayToInt(buff, buffPos);
							buffPos+=4; 	
			
							m_FPO[ch_no].nDuration		= NetworkUtil.reverseByteArrayToInt(buff, buffPos);
							buffPos+=4; 
							m_FPO[ch_no].byStreamCount	= buff[buffPos];
							buffPos+=1; 
							m_FPO[ch_no].bySecurity 		= buff[buffPos];
							buffPos+=1; 
							m_FPO[ch_no].sLandID 		= NetworkUtil.reverseByteArrayToShort(buff, buffPos);
							buffPos+=2;
							m_FPO[ch_no].byCH 			= buff[buffPos];
							buffPos+=1; 
							m_FPO[ch_no].byCHTitleLen		= buff[buffPos];
							buffPos+=1; 
							
							
							
							// The title is decoded as EUC-KR only if its length is positive and
							// fits in the buffer. Otherwise the cursor stays before the title and
							// the jump below moves past it.
							if(m_FPO[ch_no].byCHTitleLen>0 && fits(buff, buffLen, buffPos, m_FPO[ch_no].byCHTitleLen))// CHTitle Length
							{
								try {
									m_FPO[ch_no].szCHTitle= new String(buff,buffPos,m_FPO[ch_no].byCHTitleLen,"EUC-KR");
									buffPos+=m_FPO[ch_no].byCHTitleLen;
								}
								 catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
 
							}
							
						  // The cursor never moves back. It goes to the section end when nLen
						  // reaches further than the fields read. Example: a section starting at
						  // 10 with nLen 60, read up to 50, moves the cursor to 70.
						  buffPos=Math.max(buffPos, tempBuf+m_FPO[ch_no].nLen);
							
							System.out.println("m_byEncriptMode = "+m_FPO[ch_no].byEncriptMode);
							
							// In native mode the key is replaced only when it differs from the one
							// already loaded. In the STDBF modes both keys are reloaded on every
							// FPO section.
							if ( m_FPO[ch_no].byEncriptMode == E_BlowFish1 )
							{
								if ( lib_IsEqualSeedKeyBlowFish(m_FPO[ch_no].byEncryptionKey)==false ) {									
									lib_setSeedkeyBlowFish(m_FPO[ch_no].byEncryptionKey );
								}
								
							}
							else if ( (m_FPO[ch_no].byEncriptMode >= E_STDBF8 ) && (m_FPO[ch_no].byEncriptMode <= E_STDBF160 ) ) {
								m_BlowFish1.setSeedkey( m_BlowFish1_id[ch_no], m_FPO[ch_no].byEncryptionKey.length , m_FPO[ch_no].byEncryptionKey );
								
								lib_setSeedkeyBlowFish(m_FPO[ch_no].byEncryptionKey);
							}
							
							
							
							break;

						case G_ifipo:// IFIPO_ID 
							tempBuf=buffPos-4;							

							// Each extension-bearing section in this switch follows the same
							// pattern: a length, fixed fields, a one-byte extension length with a
							// guarded copy, and then the jump to the section end.
							m_IFIPO[ch_no].release();
						
							m_IFIPO[ch_no].nIFIPO_ID	= G_ifipo;
							m_IFIPO[ch_no].nLen 		= NetworkUtil.reverseByteArrayToInt(buff, buffPos);
							buffPos+=4; 
						
							m_IFIPO[ch_no].nIndexOffset	= NetworkUtil.reverseByteArrayToInt(buff, buffPos);
							buffPos+=4; 
							m_IFIPO[ch_no].byExtensionLen= buff[buffPos];
							buffPos+=1;
							// A signed byte length of 128 or more reads as negative, so such an
							// extension is skipped and not copied.
							if(m_IFIPO[ch_no].byExtensionLen>0 && fits(buff, buffLen, buffPos, m_IFIPO[ch_no].byExtensionLen))// Extension Length
							{
								m_IFIPO[ch_no].byExtension	= new byte[m_IFIPO[ch_no].byExtensionLen];
								System.arraycopy(buff, buffPos, m_IFIPO[ch_no].byExtension, 0, m_IFIPO[ch_no].byExtensionLen);						
								buffPos+=m_IFIPO[ch_no].byExtensionLen;
							}
							
						  buffPos=Math.max(buffPos, tempBuf+m_IFIPO[ch_no].nLen);
							
							break;

						case G_eipo://EIPO_ID 
							tempBuf=buffPos-4;							

							m_EIPO[ch_no].release();
						
							m_EIPO[ch_no].nEIPO_ID		= G_eipo;
							m_EIPO[ch_no].nLen 			= NetworkUtil.reverseByteArrayToInt(buff, buffPos);
							buffPos+=4; 
						
							m_EIPO[ch_no].nEventOffset	= NetworkUtil.reverseByteArrayToInt(buff, buffPos);
							buffPos+=4; 
							m_EIPO[ch_no].byExtensionLen= buff[buffPos];
							buffPos+=1;
							if(m_EIPO[ch_no].byExtensionLen>0 && fits(buff, buffLen, buffPos, m_EIPO[ch_no].byExtensionLen))// Extension Length
							{
								m_EIPO[ch_no].byExtension	= new byte[m_EIPO[ch_no].byExtensionLen];
								System.arraycopy(buff, buffPos, m_EIPO[ch_no].byExtension, 0, m_EIPO[ch_no].byExtensionLen);
								buffPos+=m_EIPO[ch_no].byExtensionLen;
							}
						  buffPos=Math.max(buffPos, tempBuf+m_EIPO[ch_no].nLen);
						  
						  break;
						// Only the id and length are consumed, and the DO body is not skipped, so
						// the scan continues at the byte right after the length field.
						case G_do:// DO_ID
							m_DO[ch_no].nDO_ID		= G_do;
							m_DO[ch_no].nLen			= NetworkUtil.reverseByteArrayToInt(buff, buffPos);
							
							buffPos+=4;						
							break;
						case G_path:// PATH_ID
							m_Fath[ch_no].release();
						
							m_Fath[ch_no].nFATH_ID	= G_path;
							m_Fath[ch_no].nLen 			= NetworkUtil.reverseByteArrayToInt(buff, buffPos);
							
						    // The cursor sits after the id here, so adding nLen-4 lands at
						    // id+nLen. Example: nLen 20 moves 16 bytes to id+20. Lengths below 8
						    // still move 4 bytes, past the length field only.
						    buffPos+=Math.max(4, m_Fath[ch_no].nLen-4);							
						  break;
						case G_aspo://ASPO_ID 
							tempBuf=buffPos-4;

							m_ASPO[ch_no].release();
							
							m_ASPO[ch_no].nASPO_ID		= G_aspo;
							m_ASPO[ch_no].nLen 			= NetworkUtil.reverseByteArrayToInt(buff, buffPos);
							buffPos+=4; 
														
							// Unlike the optional extensions, a class id that does not fit ends
							// the whole parse. Any sections after it in this packet are lost.
							if(!fits(buff, buffLen, buffPos, 16))
								return;
							m_ASPO[ch_no].byClsAudio	= new byte[16];
							System.arraycopy(buff, buffPos, m_ASPO[ch_no].byClsAudio, 0, 16);
							buffPos+=16;
						
							// The stream number stored here is what data units are matched against
							// to be routed to the audio branch.
							m_ASPO[ch_no].byStreamNum	= buff[buffPos];/** Audio Stream Number */
							buffPos+=1; 
						
							m_ASPO[ch_no].sSampleRate	= NetworkUtil.reverseByteArrayToShort(buff, buffPos);/** Sample Rate */
							buffPos+=2; 
						
							m_ASPO[ch_no].bySampleSize	= buff[buffPos];/** Audio Sample Size */
							buffPos+=1; 
						
							m_ASPO[ch_no].byAChannel	= buff[buffPos];/** Audio Channel */
							buffPos+=1; 
						
							m_ASPO[ch_no].sReserved		= NetworkUtil.reverseByteArrayToShort(buff, buffPos);/** Reserved */						
							buffPos+=2; 
							
							m_ASPO[ch_no].byExtensionLen= buff[buffPos];//	ExtensionLen
							buffPos+=1; 
							if(m_ASPO[ch_no].byExtensionLen>0 && fits(buff, buffLen, buffPos, m_ASPO[ch_no].byExtensionLen))// Extension Length
							{
								m_ASPO[ch_no].byExtension	= new byte[m_ASPO[ch_no].byExtensionLen];			
								System.arraycopy(buff, buffPos, m_ASPO[ch_no].byExtension, 0, m_ASPO[ch_no].byExtensionLen);
								
								buffPos+=m_ASPO[ch_no].byExtensionLen;
							}
							
						  buffPos=Math.max(buffPos, tempBuf+m_ASPO[ch_no].nLen);
						  
						  break;
						case G_vspo://VSPO_ID 
							
							tempBuf=buffPos-4;							
							
							m_VSPO[ch_no].release();
							
							m_VSPO[ch_no].nVSPO_ID		= G_vspo;
							m_VSPO[ch_no].nLen 			= NetworkUtil.reverseByteArrayToInt(buff, buffPos);
							buffPos+=4; 

							if(!fits(buff, buffLen, buffPos, 16))
								return;
							m_VSPO[ch_no].byClsVideo 	= new byte[16];
							System.arraycopy(buff, buffPos, m_VSPO[ch_no].byClsVideo, 0, 16);
							buffPos+=16;
							
							// Data units carrying this stream number are treated as video, and
							// this check runs before the audio one.
							m_VSPO[ch_no].byStreamNum	= buff[buffPos]; /** Video Stream Number */
							
							buffPos+=1; 
						
							m_VSPO[ch_no].byInterlaceFrame = buff[buffPos];		 
							buffPos+=1; 
						
							m_VSPO[ch_no].nWidth		= NetworkUtil.reverseByteArrayToShort(buff, buffPos); /** Video Frame Width  */
							buffPos+=2; 
						
							m_VSPO[ch_no].nHeight		= NetworkUtil.reverseByteArrayToShort(buff, buffPos);  /** Video Frame Height */
							buffPos+=2; 
						
							m_VSPO[ch_no].byIFrameRate	= buff[buffPos];	 /** Video Frame rate   */
							buffPos+=1;	
							
							// 기본적으로 Dynamic Param 값은 default 생성
							
							m_VSPO[ch_no].dynamicParam	= new mFocusPacketItem_Hdr_VSPO.DynamicParameter();
							
							m_VSPO[ch_no].dynamicParam.byQuality 		= buff[buffPos];	//	  Quality
							buffPos+=1;	
							
							m_VSPO[ch_no].dynamicParam.byMSensitivity 	= buff[buffPos];	//	  Motion Sensitivity
							buffPos+=1;	
							
							m_VSPO[ch_no].dynamicParam.sMotionBlockLen 	=  NetworkUtil.reverseByteArrayToShort(buff, buffPos);		//	  Motion Block Length
							buffPos+=2; 	
													
							if(m_VSPO[ch_no].dynamicParam.sMotionBlockLen>0)// Motion Block Length
							{		
								// The motion block array is sized from the frame in 16x16 blocks.
								// For 720x480 that is 45*30=1350 bytes. A declared length above
								// that, or one that does not fit the buffer, ends the parse.
								// Otherwise only sMotionBlockLen bytes are copied and the rest of
								// the array stays zero.
								short blockLen= (short) ((m_VSPO[ch_no].nWidth/16) * (m_VSPO[ch_no].nHeight/16));
								if(blockLen < m_VSPO[ch_no].dynamicParam.sMotionBlockLen || !fits(buff, buffLen, buffPos, m_VSPO[ch_no].dynamicParam.sMotionBlockLen))
									return;
								m_VSPO[ch_no].dynamicParam.byMotionBlock	= new byte[blockLen];
								System.arraycopy(buff, buffPos, m_VSPO[ch_no].dynamicParam.byMotionBlock, 0, m_VSPO[ch_no].dynamicParam.sMotionBlockLen);
								
								buffPos+=m_VSPO[ch_no].dynamicParam.sMotionBlockLen;
								
								
							}
							
							m_VSPO[ch_no].dynamicParam.byCExtensionLen= buff[buffPos];	//byCExtensionLen
							buffPos+=1; 
							
									
							if(m_VSPO[ch_no].dynamicParam.byCExtensionLen>0 && fits(buff, buffLen, buffPos, m_VSPO[ch_no].dynamicParam.byCExtensionLen))// CExtension Length
							{
								m_VSPO[ch_no].dynamicParam.byCExtension	= new byte[m_VSPO[ch_no].dynamicParam.byCExtensionLen];
								
								System.arraycopy(buff, buffPos, m_VSPO[ch_no].dynamicParam.byCExtension, 0, m_VSPO[ch_no].dynamicParam.byCExtensionLen);
								buffPos+=m_VSPO[ch_no].dynamicParam.byCExtensionLen;
							}
							
							m_VSPO[ch_no].byExtensionLen= buff[buffPos];//	  ExtensionLen
							buffPos+=1; 
								
							if(m_VSPO[ch_no].byExtensionLen>0 && fits(buff, buffLen, buffPos, m_VSPO[ch_no].byExtensionLen))// Extension Length
							{								
								m_VSPO[ch_no].byExtension	= new byte[m_VSPO[ch_no].byExtensionLen];
								System.arraycopy(buff, buffPos, m_VSPO[ch_no].byExtension, 0, m_VSPO[ch_no].byExtensionLen);
								buffPos+=m_VSPO[ch_no].byExtensionLen;
							}
							
						    buffPos=Math.max(buffPos, tempBuf+m_VSPO[ch_no].nLen);
						    
							break;
						}
					}
				}
				else if(data_type==DATA_TYPE_DATAUNIT)
				{
					// A data unit is parsed against the headers already stored for this channel,
					// and its fields are cleared before refilling.
					m_DataUnit[ch_no].release();
					
					m_DataUnit[ch_no].nLen= NetworkUtil.reverseByteArrayToInt(buff, buffPos);
					buffPos+=4; 
					
					// One flag byte. Bit 7 marks an intra frame, bit 6 a fragment, bit 5 odd, and
					// the low nibble is the stream number. For example, 0xC1 gives an intra,
					// fragmented unit on stream 1.
					m_DataUnit[ch_no].byIntraFrame=(byte) ((buff[buffPos] & 0x80)==0x80 ? 1:0);
					m_DataUnit[ch_no].byFragment=(byte) ((buff[buffPos] & 0x40)==0x40 ? 1:0);
					m_DataUnit[ch_no].byOdd=(byte) ((buff[buffPos] & 0x20)==0x20 ? 1:0);
					m_DataUnit[ch_no].byStreamNum=(byte) (buff[buffPos] & 0x0f);
					buffPos+=1; 
				
					m_DataUnit[ch_no].nTimeStamp=NetworkUtil.reverseByteArrayToInt(buff, buffPos);
					buffPos+=4; 
				
					 // The fragment byte and the total size are present only when the fragment
					 // flag is set. The high nibble of the fragment byte is the fragment count and
					 // the low nibble is this fragment's index.
					 if(m_DataUnit[ch_no].byFragment!=0)
					 {	
						 m_DataUnit[ch_no].byNumOfFragment=(byte) ((buff[buffPos] & 0xf0)>>4);
						 m_DataUnit[ch_no].byFragmentNum=(byte) (buff[buffPos] & 0x0f);
				 		 buffPos+=1; 
				 		 m_DataUnit[ch_no].nTotalUnitsSize=NetworkUtil.reverseByteArrayToInt(buff, buffPos);
						 buffPos+=4; 
						 
						 System.out.println("Fragment Detect "+m_DataUnit[ch_no].byNumOfFragment);
					 }
					 else
					 {
						 m_DataUnit[ch_no].byNumOfFragment=0;
						 m_DataUnit[ch_no].byFragmentNum=0;
						 m_DataUnit[ch_no].nTotalUnitsSize=0;
					 }
				 

					m_DataUnit[ch_no].byDynamicParamExist=buff[buffPos];
					buffPos+=1; 
				
					/*
					 * Dynamic Param info				
					 */
					if(m_DataUnit[ch_no].byDynamicParamExist!=0)
					{
						System.out.println("Dynamic Param Exist!");
						m_DataUnit[ch_no].dynamicParam= new mFocusPacketItem.DynamicParameter();
						m_DataUnit[ch_no].dynamicParam.byQuality = buff[buffPos];
						buffPos+=1; 
					
						m_DataUnit[ch_no].dynamicParam.byMSensitivity = buff[buffPos];
						buffPos+=1; 
					
						m_DataUnit[ch_no].dynamicParam.sMotionBlockLen=NetworkUtil.reverseByteArrayToShort(buff, buffPos);
						buffPos+=2; 
					
						System.out.println("m_wMotionBlockLen : "+m_DataUnit[ch_no].dynamicParam.sMotionBlockLen);
					
						if(m_DataUnit[ch_no].dynamicParam.sMotionBlockLen>0 && fits(buff, buffLen, buffPos, m_DataUnit[ch_no].dynamicParam.sMotionBlockLen))
						{
							m_DataUnit[ch_no].dynamicParam.byMotionBlock= new byte[m_DataUnit[ch_no].dynamicParam.sMotionBlockLen];
							System.arraycopy(buff, buffPos, m_DataUnit[ch_no].dynamicParam.byMotionBlock, 0, m_DataUnit[ch_no].dynamicParam.sMotionBlockLen);
							buffPos+=m_DataUnit[ch_no].dynamicParam.sMotionBlockLen;
						}

						m_DataUnit[ch_no].dynamicParam.byCExtensionLen = buff[buffPos];
						buffPos+=1; 
					
						System.out.println("m_byCExtensionLen : "+m_DataUnit[ch_no].dynamicParam.byCExtensionLen);
					
						if(m_DataUnit[ch_no].dynamicParam.byCExtensionLen>0 && fits(buff, buffLen, buffPos, m_DataUnit[ch_no].dynamicParam.byCExtensionLen))
						{
							m_DataUnit[ch_no].dynamicParam.byCExtension= new byte[m_DataUnit[ch_no].dynamicParam.byCExtensionLen];
							System.arraycopy(buff, buffPos, m_DataUnit[ch_no].dynamicParam.byCExtension, 0, m_DataUnit[ch_no].dynamicParam.byCExtensionLen);
							buffPos+=m_DataUnit[ch_no].dynamicParam.byCExtensionLen;
						}
					}
		
					/*
					 * Extension Data
					 */
					m_DataUnit[ch_no].byExtensionLen= buff[buffPos];
					buffPos+=1; 
				
					if(m_DataUnit[ch_no].byExtensionLen>0 && fits(buff, buffLen, buffPos, m_DataUnit[ch_no].byExtensionLen))
					{		
						m_DataUnit[ch_no].byExtension= new byte[m_DataUnit[ch_no].byExtensionLen];			
						System.arraycopy(buff, buffPos, m_DataUnit[ch_no].byExtension, 0, m_DataUnit[ch_no].byExtensionLen);
						buffPos+=m_DataUnit[ch_no].byExtensionLen;
					}					
					
					// Routing is by stream number: a match with the stored VSPO number means
					// video, a match with ASPO means audio, and a literal 2 means POS. If two of
					// these are equal, the earlier test wins.
					if(m_DataUnit[ch_no].byStreamNum==m_VSPO[ch_no].byStreamNum){
					
						// The payload is taken as everything left in the declared length. The nLen
						// read above is not used for this.
						m_DataUnit[ch_no].nDataSize=buffLen-buffPos;
						
						// The gate opens on the first intra frame, and that frame is itself
						// emitted.
						if((!m_bFirstIntraCheck[ch_no] && m_DataUnit[ch_no].byIntraFrame==1))
							m_bFirstIntraCheck[ch_no]=true;
							
						if(m_bFirstIntraCheck[ch_no])
						{
							newRecvItem = new DataItem_Video_Recv();		
							
							newRecvItem.m_ch_id=ch_no;
														
							newRecvItem.m_DataUnitType=PACKET_TYPE_VIDEO;
							
							newRecvItem.m_wd=m_VSPO[ch_no].nWidth;
							newRecvItem.m_ht=m_VSPO[ch_no].nHeight;
							// Packs the FPO creation date as year*10000+month*100+day, so month 3
							// and day 7 give the year followed by 0307. The time is packed the
							// same way, so 13:05:09 gives 130509.
							newRecvItem.m_Date=m_FPO[ch_no].stStreamCreateDate.sYear*10000+m_FPO[ch_no].stStreamCreateDate.byMonth*100+m_FPO[ch_no].stStreamCreateDate.byDay;
							newRecvItem.m_Time=m_FPO[ch_no].stStreamCreateDate.byHour*10000+m_FPO[ch_no].stStreamCreateDate.byMin*100+m_FPO[ch_no].stStreamCreateDate.bySec;  
							newRecvItem.m_UnitTime=	m_DataUnit[ch_no].nTimeStamp;
							newRecvItem.m_bIntraFrame= (m_DataUnit[ch_no].byIntraFrame==1);
							newRecvItem.m_Size= m_DataUnit[ch_no].nDataSize;
							
							// No buffer is allocated for an empty payload or one that does not
							// fit. Both cases drop the item further down.
							newRecvItem.m_pBuff = (newRecvItem.m_Size>0 && fits(buff, buffLen, buffPos, newRecvItem.m_Size)) ? new byte[newRecvItem.m_Size] : null;
							
							
							if(newRecvItem.m_Size>0 && newRecvItem.m_pBuff!=null)
							{
								System.arraycopy(buff, buffPos, newRecvItem.m_pBuff, 0, newRecvItem.m_Size);
								
								if ( m_FPO[ch_no].byEncriptMode==E_NONE )
								{
									 // For unencrypted streams the payload must begin with the
									 // bytes 00 00 00 01, and anything else is dropped as
									 // abnormal.
									 if ( newRecvItem.m_Size < 4 || (newRecvItem.m_pBuff[0]!=0x00) || (newRecvItem.m_pBuff[1]!=0x00)
											||(newRecvItem.m_pBuff[2]!=0x00) ||(newRecvItem.m_pBuff[3]!=0x01) 
											) {
										 newRecvItem =null;
									     System.out.println("======== abnormal_packet ========(1) ");
									 }	
								}
								else if( m_FPO[ch_no].byEncriptMode == E_BlowFish1 )
								{
									// 80 bytes이전의 패킷은 암호화
									int use_len= (newRecvItem.m_Size < 80 ? newRecvItem.m_Size : 80);
									
									// Only the first 80 bytes, or the whole payload if it is
									// shorter, are decrypted. A 50-byte payload decrypts all 50
									// bytes.
									lib_DecryptionBlowFish(newRecvItem.m_pBuff, use_len );
								}
								else if ( m_FPO[ch_no].byEncriptMode == E_STDBF8 ) {
									// In the STDBF modes only intra frames are decrypted, and only
									// the first N bytes (8, 16, 32 or 160). The result goes into a
									// temporary array and is copied back over the start. Smaller
									// or non-intra payloads pass through unchanged.
									if ( newRecvItem.m_bIntraFrame && newRecvItem.m_Size >= 8 ) {
										// Only Intra Frame
										
										byte [] dest	= new byte[8];
										
										m_BlowFish1.decryption( m_BlowFish1_id[ch_no] , newRecvItem.m_pBuff, dest, 8 );
										
										System.arraycopy(dest, 0, newRecvItem.m_pBuff, 0, 8 );
									}
								}
								else if ( m_FPO[ch_no].byEncriptMode == E_STDBF16 ) {
									if ( newRecvItem.m_bIntraFrame && newRecvItem.m_Size >= 16 ) {
										// Only Intra Frame
										
										byte [] dest	= new byte[16];
										
										m_BlowFish1.decryption( m_BlowFish1_id[ch_no] , newRecvItem.m_pBuff, dest, 16 );
										
										System.arraycopy(dest, 0, newRecvItem.m_pBuff, 0, 16 );
									}
								}
								else if ( m_FPO[ch_no].byEncriptMode == E_STDBF32 ) {
									if ( newRecvItem.m_bIntraFrame && newRecvItem.m_Size >= 32 ) {
										// Only Intra Frame
										
										byte [] dest	= new byte[32];
										
										m_BlowFish1.decryption( m_BlowFish1_id[ch_no] , newRecvItem.m_pBuff, dest, 32 );
										
										System.arraycopy(dest, 0, newRecvItem.m_pBuff, 0, 32 );
									}
								}
								else if ( m_FPO[ch_no].byEncriptMode == E_STDBF160 ) {
									if ( newRecvItem.m_bIntraFrame && newRecvItem.m_Size >= 160 ) {
										// Only Intra Frame
										
										byte [] dest	= new byte[160];
										
										m_BlowFish1.decryption( m_BlowFish1_id[ch_no] , newRecvItem.m_pBuff, dest, 160 );
										
										System.arraycopy(dest, 0, newRecvItem.m_pBuff, 0, 160 );
									}
								}
							}
							else
							{
								// Clears the video item so that a consumer never sees a video item
								// without a buffer.
								System.out.println("======== Skip Memory Alloc Problem size[ "+newRecvItem.m_Size+" ]");
								newRecvItem =null;
							}
							
							// The cursor moves past the payload even when the item was dropped, as
							// the branch below does for audio.
							buffPos+= m_DataUnit[ch_no].nDataSize;
							
						}
						else
							System.out.println("======== abnormal_packet ========(2) ");
					}
					 else if(m_DataUnit[ch_no].byStreamNum==m_ASPO[ch_no].byStreamNum){
							m_DataUnit[ch_no].nDataSize=buffLen-buffPos;
						
						newRecvAItem = new DataItem_Audio_Recv();
							
						newRecvAItem.m_DataUnitType=PACKET_TYPE_AUDIO;
							
						// mLen carries the ASPO section length, not the size of this audio
						// payload, which goes into mSize.
						newRecvAItem.mLen=m_ASPO[ch_no].nLen;
						newRecvAItem.mCh_no=ch_no;
						newRecvAItem.mSamplingrate=m_ASPO[ch_no].sSampleRate;
						newRecvAItem.mBitrate=m_ASPO[ch_no].bySampleSize;
						newRecvAItem.mAudioChannel=m_ASPO[ch_no].byAChannel;

							byte[] Classid= new byte[16];
							System.arraycopy(m_ASPO[ch_no].byClsAudio, 0, Classid, 0, 16);
							
							// The codec is chosen by exact 16-byte equality, checked in a fixed
							// order, with CODEC_TYPE_UNKNOWN as the fallback.
							if ( Arrays.equals(gCLSID_G723, Classid ) )
							{
								newRecvAItem.mCodecType =CODEC_TYPE_G723;
							}
							else if ( Arrays.equals(gCLSID_TW_ADPCM, Classid ) ) {
								newRecvAItem.mCodecType=CODEC_TYPE_TW_ADPCM;
							}
							else if ( Arrays.equals(gCLSID_G711_aLAW, Classid ) ) {
								newRecvAItem.mCodecType=CODEC_TYPE_G_711;
								newRecvAItem.mSubType=0;
							}
							else if ( Arrays.equals(gCLSID_G711_uLAW, Classid ) ) {
								newRecvAItem.mCodecType=CODEC_TYPE_G_711;
								newRecvAItem.mSubType=1;
							}							
							else if ( Arrays.equals(gCLSID_HI_ADPCM, Classid ) ) {
								newRecvAItem.mCodecType=CODEC_TYPE_HI_ADPCM;
							}
							
							else
							{
								newRecvAItem.mCodecType =CODEC_TYPE_UNKNOWN;
							}
							
							
							newRecvAItem.mSize= m_DataUnit[ch_no].nDataSize;
							
							newRecvAItem.mData = (newRecvAItem.mSize>0 && fits(buff, buffLen, buffPos, newRecvAItem.mSize)) ? new byte[newRecvAItem.mSize] : null;

							if(newRecvAItem.mSize>0 && newRecvAItem.mData!=null)
							{
								System.arraycopy(buff, buffPos, newRecvAItem.mData, 0, newRecvAItem.mSize);
							}
							else
							{
								// A payload that is empty or does not fit leaves no audio item.
								newRecvAItem=null;
								System.out.println("======== Skip Audio Memory Alloc Problem ");
							}
							
							buffPos+= m_DataUnit[ch_no].nDataSize;
							
						}
					    else if(m_DataUnit[ch_no].byStreamNum== 2 ){
					    	// POS data stream
					    	int posSize = NetworkUtil.reverseByteArrayToInt(buff, buffPos);
					    	buffPos += 4;
					    	// Of the two 4-byte fields after the unit header, the second one is
					    	// kept in posSize. A timestamp and an item id follow.
					    	posSize = NetworkUtil.reverseByteArrayToInt(buff, buffPos);
					    	buffPos += 4;
					    	
					    	int posTimeStamp = NetworkUtil.reverseByteArrayToInt(buff, buffPos);
					    	buffPos += 4;
					    	
					    	int posDataItemID = NetworkUtil.reverseByteArrayToInt(buff, buffPos);
					    	buffPos += 4;
					    	
					    	int posDataItemLen;
					    	
					    	// Only item ids 0, 1 and 2 continue, and for them a second id and an
					    	// item length are read next.
					    	if ( (posDataItemID == 0) || (posDataItemID == 1) || (posDataItemID == 2))
					    	{
					    		posDataItemID = NetworkUtil.reverseByteArrayToInt(buff, buffPos);
					    		buffPos += 4;

						    	posDataItemLen = NetworkUtil.reverseByteArrayToInt(buff, buffPos);
				    			buffPos += 4;
						    		
						    	// The item name may be 1 to 6 bytes, but the cursor always moves
						    	// by 6, because that field has a fixed width.
						    	if(posDataItemLen > 0 &&  posDataItemLen <= 6 && fits(buff, buffLen, buffPos, posDataItemLen)){
					    			String posDataItemData = new String(buff, buffPos, posDataItemLen);
					    			// item data field is fixed at 6 bytes
					    			buffPos += 6;
					    			
					    			int posDataItemDataLen = NetworkUtil.reverseByteArrayToInt(buff, buffPos);
					    			buffPos += 4;
					    			
					    			// Item data of 1 to 255 bytes that fits the buffer is turned
					    			// into a POS item. Otherwise no item is built.
					    			if(posDataItemDataLen > 0 && posDataItemDataLen < 256 && fits(buff, buffLen, buffPos, posDataItemDataLen))	{
										String posDataItemDataData = new String(buff, buffPos, posDataItemDataLen);
										buffPos += posDataItemDataLen;
										System.out.println("<POS Data> : "+posDataItemDataData + "    <POS DataSize> : "+ posDataItemDataLen);
				
		
										newRecvPOSItem = new DataItem_POS_Recv();
										newRecvPOSItem.m_ch_id=ch_no;
										newRecvPOSItem.m_DataUnitType=PACKET_TYPE_POS;
													
										// The cursor has already moved past the data, so
										// subtracting the length finds its start again. The string
										// is built from the same bytes as the one printed above.
										newRecvPOSItem.m_POS_data = new String(buff, buffPos-posDataItemDataLen, posDataItemDataLen);
					    			}
						    	}
					    	}
					    }
				}
			}
}
