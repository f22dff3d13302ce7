/*
 * Runs a remote screen client, either as an applet or as a standalone program, that opens a TCP
 * socket to a host and carries out a stream of one-byte opcodes. After a handshake that carries a
 * version byte, a key seed and the program name, run() loops: it reads an opcode with LeerRed,
 * reads its operands, and hands the work to the Pantalla screen, the print, display and mail
 * classes, temporary files, images or the Cas component, writing any reply on the same socket.
 * Text is passed through ConvX, whose rolling key nis advances on every call, so each ConvX call
 * must happen in protocol order. Long waits poll a component and send zero bytes to the host about
 * every 30 seconds; the EspEvento helper thread does the same while a dialog blocks. The
 * constructor, init and start must run in that order, and I/O failures end the loop through
 * TerminaError.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * Implements Runnable so that start() can run the protocol loop on its own thread Ejec; main
 * drives the same life cycle when the code runs as a program.
 */
public class Sisinf extends JApplet implements Runnable
{ private static final long serialVersionUID = 1L;
  /**
   * Set only when the applet has no IP parameter; its host then becomes NomHost.
   */
  private URL Loc;													// Estructura de localizacion
  private Socket SocketHost;										// Puerto para conectarse con el host
  private InputStream EntSocket;									// Entrada del socket
  private OutputStream SalSocket;									// Salida del socket
  /**
   * Status text shown in the applet label when the session ends; destroy also stores a close error
   * here.
   */
  private String EstadoELS;											// Estado de salida normal ELS
  /**
   * First line of the error dialog. run presets it to the bad-host-data text used by every
   * protocol error, and init and TerminaError replace it for connection and I/O failures.
   */
  private String ErrCom1;
  /**
   * Detail line of the error dialog, usually the exception text or an error number followed by the
   * offending values.
   */
  private String ErrCom2;
  /**
   * Host name without a port; in application mode it comes from the first argument, in applet mode
   * from the IP parameter or the code base.
   */
  public  String NomHost;
  /**
   * Port as text; when it is null, not numeric or zero, init uses 1077.
   */
  public  String Puerto;
  /**
   * Prepared answers for screen-read requests (opcode 3) while HayLiga is true; they come from
   * applet parameters.
   */
  public  String Campo1,Campo2,Campo3;
  /**
   * Selects which Campo answers the next screen read, 1 to 3; once the third is used it reaches 4
   * and HayLiga is cleared.
   */
  public int CasoC;
  /**
   * While true, screen writes (opcode 1) are skipped and screen reads are answered from the Campo
   * fields. init sets it only in applet mode when Campo1 is present; opcode 10 and the third
   * answer clear it.
   */
  public boolean HayLiga;

  /**
   * Key state of the single-byte ConvX used for socket text. run seeds it from the clock, and
   * every call advances it, including calls that leave the byte unchanged.
   */
  static int nis;
  /**
   * Separate key state used only by the array ConvX; it is reset to 50 before each opcode-52
   * document is decoded.
   */
  static int nisx;
  /**
   * Sent to the host as the second handshake byte.
   */
  static final int VerJava = 12;
  /**
   * Chooses applet behaviour (parameters, status label, no System.exit) or application behaviour;
   * set by whichever constructor ran.
   */
  static boolean EsApplet;

  /**
   * Applet-only label that shows EstadoELS.
   */
  private JLabel LetApp;

  /**
   * Created once by start and left null when there is no connection.
   */
  public Thread Ejec;  		  									// Hilo de ejecucion

  /**
   * Current screen window. It is static so other classes and the dialogs can reach it; opcode 41
   * replaces it and opcode 42 restores the saved one.
   */
  public static Pantalla PAN;										// Pantalla
  /**
   * Screen saved by opcode 41 and brought back by opcode 42; only one is kept at a time.
   */
  public static Pantalla SPAN;	  									// Pantalla con carga ELS no resuleta
  /**
   * Base panel of PAN. It must be fetched again whenever PAN changes, which init and opcodes 41
   * and 42 do.
   */
  public PBase PB;

  /**
   * Last constructed instance, reachable statically.
   */
  public static Sisinf SIS;



  /**
   * Set by opcode 51 or 54 when a document is displayed; EsperaDsp polls it until the window is
   * finished.
   */
  public Desplegar DSP;												// Desplegar
  /**
   * Mail sender built for output type 7.
   */
  public Correo COR;												// Correo
  /**
   * Created by opcode 80 and used by opcodes 82 to 92; EsperaCAS polls it, and opcode 81 clears
   * it.
   */
  public Cas CAS;													// Cas


  /**
   * Loop condition of run. The end of the session, fatal protocol errors and TerminaError set it
   * false.
   */
  private boolean FinEjec;  										// Ciclo principal activo



//---------------------------------  CONSTRUCTOR PARA COMO APPLET  ---------------------------------

  public Sisinf()
  { EsApplet=true;
  	// Registered before anything else, so code that reaches Sisinf.SIS during init finds this
  	// instance.
  	SIS=this;
  	Campo3=null;
  	Campo2=null;
  	Campo1=null;
  	// Applet mode answers the first screen read from Campo1.
  	CasoC=1;
  	HayLiga=false;
  }

//--------------------------  CONSTRUCTOR PARA COMO APLICATIVO  ----------------------------------

  public Sisinf(String[] Parm)
  { int sub;
  	EsApplet=false;
  	SIS=this;
  	Campo3=null;
  	Campo2=null;
  	Campo1=null;
  	// init sets HayLiga only in applet mode, so in application mode the Campo answers are never
  	// used.
  	CasoC=0;
  	HayLiga=false;
  	// Parm must have at least one element; main pads the array to two entries.
  	NomHost=Parm[0];
  	Puerto=null;
  	if(NomHost!=null)
    { sub=NomHost.indexOf(":");
	  // The host argument is split at its first colon unless that colon is the last character:
	  // "srv:1500" gives NomHost "srv" and Puerto "1500", while "srv:" is kept whole and has no
	  // port.
	  if(sub!=-1 && sub!=NomHost.length()-1)
	  { Puerto=NomHost.substring(sub+1);
	  	NomHost=NomHost.substring(0,sub);
	  }
    }
  	// All arguments go to ParmSis before init reads settings such as the language.
  	new ParmSis(Parm);
  }

//---------------------------------  METODOS DE LA APPLET  ----------------------------------------

  public void init()
  { int p;

	//*** Resize: cambia el tamano de la applet ***

  	if(EsApplet)
  	{ resize(200,50);
	  // Applet settings come from the page parameters IP, Puerto and Campo1 to Campo3; without IP,
	  // the host that served the code base is used.
	  NomHost=getParameter("IP");
	  Puerto=getParameter("Puerto");
	  if(NomHost==null)
      { Loc=getCodeBase();
		NomHost=Loc.getHost();
      }
      Campo1=getParameter("Campo1");
      Campo2=getParameter("Campo2");
      Campo3=getParameter("Campo3");
      // Only Campo1 turns on answer mode; Campo2 or Campo3 alone are read but never used.
      if(Campo1!=null) HayLiga=true;
	  // ParmSis receives this instance so it can read its own settings from the applet.
	  new ParmSis(SIS);
  	}

	// When ParmSis.SacarIdioma() is true the Spanish texts are used, otherwise the English ones;
	// the same test picks the language throughout.
	if(ParmSis.SacarIdioma()) EstadoELS="Comunicando con "+NomHost;
	else  EstadoELS="Connect to "+NomHost;

	if(EsApplet)
	{ LetApp=new JLabel(EstadoELS);
	  LetApp.setHorizontalAlignment(SwingConstants.CENTER);
	  getContentPane().add(LetApp,BorderLayout.CENTER);
	}

    // The screen is built before connecting so that DespErr has a parent window if the connection
    // fails.
    PAN=new Pantalla();
    PB=PAN.SacarPBase();

	// Port resolution: a missing, non-numeric or zero port becomes 1077, and "8080" becomes 8080.
	if(Puerto==null)  p=0;
	else
	{ p=0;
	  try
	  { p=Integer.parseInt(Puerto);}
	  catch(NumberFormatException ex1)
	  {}
	}
	if(p==0)  p=1077;

	// On failure SocketHost stays null and a fatal dialog is shown; start then ends the
	// application or leaves the applet idle.
	try                                 // Conectarse al Host
  	{ SocketHost=new Socket(NomHost,p);
  	  EntSocket=SocketHost.getInputStream();
    	  SalSocket=SocketHost.getOutputStream();
     }
  	  catch(IOException errs)
  	  {if(ParmSis.SacarIdioma()) ErrCom1="No se puede iniciar comunicacion al HOST";
  	   else ErrCom1="Can not connect to HOST";
  	   ErrCom2=errs.toString();
  	   DespErr(1,ErrCom1,ErrCom2);
  	  }

  	// Without a connection the screen is closed at once.
  	if(SocketHost==null)
  	   { PAN.FinPantalla();
  	   }

  	// A SecurityException from a restricted environment is ignored, and the property keeps its
  	// value.
  	try                                     // Cambiar variable de sistema
  	{ System.setProperty("java.net.useSystemProxies","true");
  	 }
  	  catch(SecurityException e)
  	  { }

	}

	
	
	
//  Entrada:  null
//  Salida:   null
//
//  Efecto colateral: Descactiva y libera todos los recursos ocupados
//
	
	
    public void destroy()
    {
		// Only closes the socket; a read blocked in run then fails with an IOException and goes
		// through TerminaError.
		if(SocketHost!=null) 
   	 	try
    	{ SocketHost.close();
    	}
		catch(IOException errs) 
    	{EstadoELS=errs.toString();}
	}



//  Entrada:  null
//  Salida:   null
//
//  Efecto colateral: Inicio Hilo de ejecucion
//
	

    public void start()
    { 
		// In application mode without a connection the process exits.
		if (SocketHost==null & !EsApplet) System.exit(0);
	
		// In applet mode without a connection start returns and the applet shows only its label.
		if (SocketHost==null) return; 
	
		// The null check keeps a restarted applet from launching a second thread; stop never
		// clears Ejec.
		if(Ejec==null) 
	 	{ Ejec=new Thread(this); 
	      Ejec.start();
		}
    }


//  Entrada:  null
//  Salida:   null
//
//  Efecto colateral: ninguno, no se detiene el hilo de ejecucion
//
	
	
    public void stop()
	{ }



//  Entrada:  null
//  Salida:   null
//
//  Efecto colateral: Ejecutar aplicativo mientras FinEjec sea verdadero
//
	

	public void run()
    { byte[] Buf=new byte[10240];										// Buffer de volcado
      int ncar;															// No caracteres a leer/escribir
      int i,j,k;														// Indices auxiliares
      int ren,col,ind,SegEsp;											// Variables para DefC y LeerP
      boolean indast,indneco;											// Variables para LeerP
      boolean indc80;													// Indicador de campo a ins/sup
      String SInf,SInf1;												// Cadena para LeerP, CamDefC y CamCamC
      String ProgEjec;													// Nombre del progrma en ejecucion
      int na;															// Numero de area: reinicio de area
      int npag,nsel,posc,icar;											// Paginas
	  boolean OpCX;														// Clave de paginacion de /17
      int O25ta,Op25;													// Variables para area 25
      int nl,nc;														// Columna, Numero de linea
      int nf,niv;														// Numero de funcion, nivel de funcion
      int tipo;															// Tipo de cambio de pantalla
      int nrgb;															// Numero de color
      int rojo,verde,azul;												// Componentes de un color
      int oper=0,soper;													// Operacion de entrada/salida
      EspEvento EE;														// Hilo de envio del evento
      boolean Inicio=true;  											// Inicio del ciclo
      FinEjec=true;
	  // Preset diagnostic for every protocol error found in this loop; TerminaError overwrites it
	  // for I/O failures.
	  ErrCom1="Informacion del HOST incorrecta"; 						// Diagnostico a enviar en casos de error
	  byte[] BufImp=null;										// Buffer temporal para imprimir

      String Buscar=null;										// Material a buscar en el documento
      String[] DatCorreo=new String[12];						// Strings para correo
      byte[] InfF=null;											// Buffer del formato tipo 07
      byte[] InfImp=null;										// Buffer de la impresion tipo 07
	  int[] ApPag=null;										// Apuntador a tabla de direcciones de cada pagina
  	  int[] NumBD=null;											// Numero de base de datos
  	  boolean[] SeImp=null;										// Ver si se imprime la pagina
	  ImpDir ID=null;												// Impresoras directas
	  Color[]	TColor=null;													// Color para impresion
	  Impresion IMP=null;										// Imprimir
	  DSP=null;													// Desplegar
	  int TotPag=0;												// Total de datos
      int TotInf=0;												// Total informacion
      int TotIMA=0;												// Total de IMA extendidas
	  int[] NumIMAE=null;										// Vector de IMA extendidas en el documento
	  int ncl=0;												// No de caracteres a leer
	  int TotPI=0;												// Tabla de pagina a imprimir
  	  byte IndPI=0;
  	  int[] PIini=new int[10];
 	  int[] PIfin=new int[10]; 									// Final de la pagina
	  boolean IndMarca=false;									// Marca de alta velocidad
	  int Marca=0;												// Marca de alta velocidad
	  int OpEA=0;												// Opcion para envio del correo
      int TotPS;												// Total de programas de salida y su nombre
	  String NomTab=null;										// Nombre tabla
	  String NomRx=null;										// Nombre receptor
	  String NomArc40S=null;									// Nombre archivo de 40 caracteres
	  String NomArc6S=null;										// Nombre archivo de 6 caracteres
	  String LetNomE=null;										// Nombre de la etapa
	  String LetCAS=null; 										// Letrero cas principal
	  String Seg=null;											// Segmentos
	  String Liga=null;											// Liga
	  String Disco=null;										// Disco para el tipo de liga S
	  String PrgFin=null;										// Nombre del programa final
	  String LetImp=null;										// Letrero para las variables de algoritmo
	  String NomVS=null;										// Nombre variable de salida
	  String NomPro=null;										// Nombre proceso
      int Ap,TotAC,TotVar,Caso,NCB,NGLL,LonPrg,RenTab,LonCE,DecLon,Tipo,NumRx,ApD,ApN,NumIma,TotRG,TotArc,NumT;
	  int[] TCB=null;											// Tipo de campos b (cas)
	  int[] NGR0=null;											// Totales ordenes de grabacioon
	  int[] NVGLL=null;											// Totales variables en el LLave
	  int[] NumLL=null; 										// Numero de la LLave
	  int[] RegVIG=null;										// Registro en el archivo
	  int[] NumAIG=null;										// Numero del archivo en el grupo
	  int[] RegVar=null;										// Registros generales variables
 	  int[] NumVar=null;				   						// Numeros de variable
	  int[] NumRGD=null;										// Numero de registros generales
	  int[] BitLL=null;											// Numero de llaves en el registro
	  int[] NumRG=null;											// Numero de registros generales
	  int[] RegArc=null;										// Registro del archivo
      String[] IGV2=null;										// Nombre segunda variable de igualdad
      String[] IGV1=null;										// Nombre primera variable de igualdad
      String[] NomAC=null;										// Programa y su nombre
      String[] ProSal=null;										// Nombre de los procesos de salida
      String[] T2c=null;										// Nombre componentes de la tabla del CAS
      String[] T1c=null;
      String[] NomVar=null;										// Nombre variables del CAS
      String[] NomRG=null;										// Nombres de grupos
	  String[] NomArc40=null;									// Nombre archivo de 40 caracteres
	  String[] NomArc6=null;									// Nombre archivo de 6 caracteres
      byte[] InfPrg=null;										// Vector con el programa a cargar
      boolean[] AreaCom=null;									// Comunes con el afterior
      boolean[] TipoX=null;										// Tipo de la segunda variable
      boolean Salvar=false;										// Archivos para entradas
	  
	  // Main protocol loop. Each pass reads one opcode, carries it out and writes any reply. Fatal
	  // cases clear FinEjec and jump back here so the while test ends the thread. An IOException
	  // from a write goes to TerminaError, which also clears FinEjec.
	  LEOP:
	  
        while(FinEjec)										// Ciclo principal
        { try
          { if (Inicio)                     					// Si es el primer paso
            { Inicio=false;
	          // Key seed taken from the clock: seconds since the epoch modulo 107. It is raised to
	          // at least 1 because ConvX only doubles the key, and 0 would never change.
	          nis=(int)(System.currentTimeMillis() / 1000L % 107);
		      if(nis<=0)  nis=1;
		      ProgEjec=ParmSis.SacarProgEjec();
		      ncar=ProgEjec.length();
		      if(ncar>80)  ncar=80;
		      // Handshake: a length byte ncar+3, the version, the seed, then up to 80 name bytes
		      // without ConvX. For "MENU" the host receives 7, 12, the seed, then M, E, N, U.
		      Buf[0]=(byte)(ncar+3);
		      Buf[1]=(byte)VerJava;
 		      Buf[2]=(byte)nis;
		      byte[] TBuf=ProgEjec.getBytes();
		      for(i=0; i<ncar; i++)
                   Buf[i+3]=TBuf[i];
			  TBuf=null;
		      SalSocket.write(Buf,0,ncar+3);
           }

	        // The previous opcode is kept only for the unknown-opcode message.
	        soper=oper;
            // Opcodes and numeric operands are read with LeerRed(int) and never pass through
            // ConvX; only text read with LeerRedX is decoded.
            oper=LeerRed(1);

			    switch(oper)
                { case 1: ren=LeerRed(1);        		               // DefCampo
                          col=LeerRed(1);                              // Posicion
		          ncar=LeerRed(1);                             // Numero de caracteres
		          ind=LeerRed(1);                              // Indicador de campo a ins/sup
                          indc80=true;
                          if(ind!=0)  indc80=false;
                          LeerRedX(Buf,0,ncar);
                          SInf=new String(Buf,0,ncar);

                          // In answer mode the text is still read, which keeps the stream in step,
                          // but it is not shown.
                          if(!HayLiga) PB.EscribirPBase(ren,col,indc80,SInf);
    				      break;


		  case 2: PB.BorrarPBase();	  						   // BORRAR pantalla ***
	                  break;


                  // Read a screen field: row, column, length and two flags; the reply carries
                  // either the user's input or a Campo answer.
                  case 3: ren=LeerRed(1);		               			// Leer imagen
                          col=LeerRed(1);                              // Posicion
		          ncar=LeerRed(1);                             // Numero de caracteres
		          ind=LeerRed(1);                              // Indicador ast
                          indast=false;
                          if(ind!=0)  indast=true;
		          ind=LeerRed(1);                              // Indicador noe
                          indneco=false;
                          if(ind!=0)  indneco=true;

                          if(!HayLiga)
                          { SInf=LeerPantalla(ren,col,ncar,indast,indneco);
			    // The reply counts bytes, not characters, capped at 80. For "ABC" the host gets 4,
			    // then three bytes scrambled by ConvX, which advances nis once per byte.
			    ncar=SInf.getBytes().length;
                            if(ncar>80)  ncar=80;
 		            Buf[0]=(byte)(ncar+1);
		            byte[] TBuf=SInf.getBytes();
                            for(i=0; i<ncar; i++)
                                Buf[i+1]=ConvX(TBuf[i]);
			    TBuf=null;
		            SalSocket.write(Buf,0,ncar+1);
                          }

                          else
                          { SInf=null;
                            // Answers cycle through Campo1, Campo2 and Campo3 by CasoC.
                            switch(CasoC)
                            {  case 1:  SInf=Campo1;
                                        break;
                               case 2:  SInf=Campo2;
                                        break;
                               case 3:  SInf=Campo3;
                                        break;
							   default: break;
                             }
                            CasoC++;
                            // After the third answer the client goes back to real screen reads.
                            if(CasoC==4) HayLiga=false;
                            // A missing answer is sent as the single length byte 1, with no text.
                            if(SInf==null)
                            { Buf[0]=1;
                              SalSocket.write(Buf,0,1);
                              break;
                            }
			    ncar=SInf.getBytes().length;
                            if(ncar>80)  ncar=80;
 		            Buf[0]=(byte)(ncar+1);
		            byte[] TBuf=SInf.getBytes();
                            for(i=0; i<ncar; i++)
                                Buf[i+1]=ConvX(TBuf[i]);
			    TBuf=null;
		            SalSocket.write(Buf,0,ncar+1);
                          }


                    	  break;


                // End of session: tipo 1 to 4 selects the status text, and any other value leaves
                // EstadoELS as it was.
                case 4:	tipo=LeerRed(1);									// Terminar ELS

		        	if(ParmSis.SacarIdioma())  
		           	{ if(tipo==1)  EstadoELS="Termino ELS sin error";
		             	  if(tipo==2)  EstadoELS="Termino ELS con error informativo";
                      	  if(tipo==3)  EstadoELS="Termino ELS con error cancelacion";
                  	  if(tipo==4)  EstadoELS="ELS se cancelo en servidor";
                   	}
	            	else
		           	{ if(tipo==1)  EstadoELS="ELS has exited without errors";
              	          if(tipo==2)  EstadoELS="ELS has exited with informative error";
                      	  if(tipo==3)  EstadoELS="ELS has exited with cancelation error";
                  	  if(tipo==4)  EstadoELS="ELS has been canceled by the host";
                  	}
                  	if (EsApplet) LetApp.setText(EstadoELS);
					// A five-second pause keeps the status visible before the screen is closed.
					EsperaP(5);
			    	PAN.FinPantalla();
			    	PAN=null;
                    // continue re-tests FinEjec, which is now false, so run returns and the thread
                    // ends.
                    FinEjec=false;
					SocketHost.close();
					SocketHost=null;
					System.gc();
                    continue LEOP;


			  // Warning dialog with two decoded phrases. DespErr type 3 always returns 0, so the
			  // reply is 1 followed by 0.
			  case 6:				    								// Diagnostico de salida

					ncar=LeerRed(1);									// Primera frase
			        	LeerRedX(Buf,0,ncar);
	           		SInf=new String(Buf,0,ncar);
				        	
					ncar=LeerRed(1);									// Segunda frase
			        	LeerRedX(Buf,0,ncar);
	            		SInf1=new String(Buf,0,ncar);

				    // The watcher thread sends zero bytes every 30 seconds while the modal dialog
				    // blocks this thread, and fin joins it before the reply is written.
				    EE=new EspEvento();									// Envio del evento

                    EE.inicio();  								 		// Detectar activacion

	                Buf[0]=1;
					Buf[1]=(byte)DespErr(3,SInf,SInf1);
					EE.fin();
					EE=null;
					SalSocket.write(Buf,0,2);
					break;


	          // Yes/no dialog with decoded phrases. The reply is 1 followed by 2 for yes, 1 for
	          // no, or 0 when the dialog is closed any other way.
	          case 5:

				    ncar=LeerRed(1);								// Primera frase
			        	LeerRedX(Buf,0,ncar);
		            	SInf=new String(Buf,0,ncar);

					ncar=LeerRed(1);								// Segunda frase
			      		LeerRedX(Buf,0,ncar);
	            		SInf1=new String(Buf,0,ncar);

					EE=new EspEvento();								// Envio del evento

                    EE.inicio();									// Detectar activacion

	                Buf[0]=1;
                    Buf[1]=(byte)DespErr(2,SInf,SInf1);
					EE.fin();
					EE=null;
					SalSocket.write(Buf,0,2);
                    break;


		  case 55:

			    ncar=LeerRed(1);									// Primera frase
			    // Same as opcode 5, but both phrases are read raw with LeerRed, without ConvX, so
			    // nis does not advance.
			    LeerRed(Buf,0,ncar);
	            SInf=new String(Buf,0,ncar);

				ncar=LeerRed(1);									// Segunda frase
			    LeerRed(Buf,0,ncar);
	            SInf1=new String(Buf,0,ncar);

				EE=new EspEvento();								// Envio del evento

                EE.inicio();									// Detectar activacion

	            Buf[0]=1;
                Buf[1]=(byte)DespErr(2,SInf,SInf1);
				EE.fin();
				EE=null;
				SalSocket.write(Buf,0,2);
				break;



                // Same as opcode 6, but the phrases are read raw, without ConvX.
                case 56: ncar=LeerRed(1);                            // Primera frase
			         LeerRed(Buf,0,ncar);
	                 SInf=new String(Buf,0,ncar);

		         ncar=LeerRed(1);                            // Segunda frase
			 LeerRed(Buf,0,ncar);
	                 SInf1=new String(Buf,0,ncar);

                         EE=new EspEvento();  // Envio del evento

                         EE.inicio();     // Detectar activacion

	                 Buf[0]=1;
                         Buf[1]=(byte)DespErr(3,SInf,SInf1);
		         EE.fin();
                         EE=null;
		         SalSocket.write(Buf,0,2);
                         break;



                // Colour definition: a one-byte colour number and three two-byte components, each
                // read as two base-100 digits, so bytes 2 and 55 give 255.
                case 8: nrgb=LeerRed(1);                             // DefColor
                        rojo=LeerRed(2);
                        verde=LeerRed(2);
                        azul=LeerRed(2);

                        PAN.DefColorRGB(nrgb,rojo,verde,azul);


                        break;


                // Screen size in rows and columns, each a two-byte value.
                case 9: i=LeerRed(2);                                // DefTamano
                        k=LeerRed(2);

                        PAN.DefRenCol(i,k);


                        break;



                // Starting a new screen layout ends answer mode; the title text is decoded.
                case 10: HayLiga=false;                                 // DefPSxxyy
                         i=LeerRed(1);
                         k=LeerRed(1);
                         ncar=LeerRed(1);
                         LeerRedX(Buf,0,ncar);

                         SInf1=new String(Buf,0,ncar);

                         PAN.InicioPSxxyy(i,k,SInf1);

                         break;


              case 11: PAN.FinPSxxyy(); 							// FinPSxxyy
                       break;

                 case 12: 

				case 17: 
				// Area definition for opcodes 12, 17 and 25: the record for DefinirArea is built
				// in Buf, and the area number is a byte minus 1.
				case 25: na=LeerRed(3);                   		    		// Reinicio de area
                        	// Fixed part: 14 raw bytes at offset 0 and 7 raw bytes at offset 14.
                        	LeerRed(Buf,0,14);
                        	k=14;
                        	LeerRed(Buf,k,7);
                        	k+=7;
                        	// Up to 16 length-prefixed texts follow from offset 21. Each length
                        	// byte is stored before its decoded text. The first eight are always
                        	// read even when empty; from the ninth on, a zero length ends the
                        	// list.
                        	for(i=0; i<16; i++)
                        	{ ncar=LeerRed(1);
			  	   	Buf[k++]=(byte)ncar;
			  	   	if(ncar!=0 || i<8)
		        	  	{ LeerRedX(Buf,k,ncar);
                    			  k+=ncar;
			   		}
	               		 else  break;			   // Llave salida
                        	}

                        	// Four raw bytes follow the texts. k is not advanced after the
                        	// optional 6-byte block, so that block lands right after these bytes.
                        	LeerRed(Buf,k,4);
                        	k+=4;
                       	        // Defaults: no paging key, O25ta 100, no pending sub-option.
                       	        OpCX=false;
			       	O25ta=100;
			       	Op25=0;

			       	// Opcode 17 always carries the 6-byte paging key.
			       	if(oper==17)
				{ LeerRed(Buf,k,6);
				  OpCX=true;
			       	}
			       	// Opcode 25 carries sub-options: 1 adds the paging key and 2 adds a two-byte
			       	// O25ta, each followed by another option byte, with 0 ending the list. Option
			       	// 1 may be followed by 2, but after 2 only 0 passes, because any option left
			       	// over fails the check below.
			       	if(oper==25)
				{ Op25=LeerRed(1);
				  if(Op25==1)
				  { LeerRed(Buf,k,6);
				    OpCX=true;
				    Op25=LeerRed(1);
				  }
				  if(Op25==2)
				  { O25ta=LeerRed(2);
				    Op25=LeerRed(1);
			   	  }
			         }

			       	// A leftover sub-option or a definition the screen refuses is fatal: the error
			       	// dialog appears and the loop ends.
			       	if(Op25!=0 || !PAN.DefinirArea(na,Buf,OpCX,O25ta))
                        	{ ErrCom2=("Error 1: Area a iniciar invalida")+na;
                          	  DespErr(1,ErrCom1,ErrCom2);
                          	  FinEjec=false;
                          	  continue LEOP;
        		        }
                        	break;


                  case 13:
				  case 26:

							// Line definition: area, line number as two bytes minus 1, and 9 raw
							// bytes; the last argument tells DefinirLinea whether the opcode was
							// 13.
							na=LeerRed(3);         	    // Reinicio de linea
                          	nl=LeerRed(4);
                          	LeerRed(Buf,0,9);
                          	if(!PAN.DefinirLinea(na,nl,Buf,oper==13))
                        	{ ErrCom2=("Error 2: Linea a iniciar invalida")+na+nl;
                          	  DespErr(1,ErrCom1,ErrCom2);
                          	  FinEjec=false;
                          	  continue LEOP;
                        	}
                          	break;


                  case 14: 
				  case 18:

							// Field definition for opcodes 14 and 18: area, field number as two
							// bytes minus 1, 10 raw bytes, then a length and the decoded text.
							na=LeerRed(3);              	// Reinicio de campo
                            nc=LeerRed(4);
                            LeerRed(Buf,0,10);
                            ncar=LeerRed(1);
                            // The text length is stored at offset 10 and the text starts at 11.
                            Buf[10]=(byte)ncar;
			    			if(ncar!=0) LeerRedX(Buf,11,ncar);
  			    			// A 127 byte marks the end of the text, and opcode 18 replaces it with
  			    			// one extra byte from the host. With 5 text bytes the marker sits at
  			    			// offset 16.
  			    			Buf[11+ncar]=(byte)127;
			    			if(oper==18) Buf[11+ncar]=(byte)LeerRed(1);

				if(!PAN.DefinirCampo(na,nc,Buf))
                  { ErrCom2=("Error 3: Campo a iniciar invalido")+na+nc;
                    DespErr(1,ErrCom1,ErrCom2);
                    FinEjec=false;
                    continue LEOP;
                  }
				  break;




			  case 15: 
				  case 19:

							// Field change for opcodes 15 and 19: the same layout as a field
							// definition but with a one-byte header, so the length sits at offset
							// 1, the text at 2, and the marker or opcode-19 byte follows the text.
							na=LeerRed(3);             			// Cambiar campo
                            nc=LeerRed(4);
                            LeerRed(Buf,0,1);
                            ncar=LeerRed(1);
                            Buf[1]=(byte)ncar;
	            			if(ncar!=0) LeerRedX(Buf,2,ncar);
  			    			Buf[2+ncar]=(byte)127;
			    			if(oper==19) Buf[2+ncar]=(byte)LeerRed(1);

				if(!PAN.CambiarCampo(na,nc,Buf))
                  { ErrCom2=("Error 4: Campo a cambiar invalido")+na+nc;
                    DespErr(1,ErrCom1,ErrCom2);
                    FinEjec=false;
                    continue LEOP;
                  }

				  break;



			  case 16: 	
			  
						// Reply with the screen's step sizes, prefixed by the length 3.
						Buf[0]=3;         									  // Avanza para  informacion  medidas
	                    Buf[1]=(byte)Pantalla.AvanceX;
	                    Buf[2]=(byte)Pantalla.AvanceY;
	                    SalSocket.write(Buf,0,3);
						break;


			
                  // Function call: area, function number and level; a refusal is fatal.
                  case 20: na=LeerRed(3);              					// Funcion
                           nf=LeerRed(1);
                           niv=LeerRed(1);
                           if(!PAN.Funcion(na,nf,niv))
                           { ErrCom2=("Error 5: Funcion invalida")+na+nf;
                             DespErr(1,ErrCom1,ErrCom2);
                             FinEjec=false;
                             continue LEOP;
                           }
                           break;



                  case 21: tipo=LeerRed(1);								// Cambio de pantalla
                           PAN.CambioPantalla(tipo);
                           break;




                  // Shows the pending error, then pauses SegEsp seconds when it is positive.
                  case 22: SegEsp=LeerRed(2);				    			// Desplegar error pendiente
                           PAN.EscPend();
                           if(SegEsp>0)  EsperaP(SegEsp);
                           break;


                  // The area number is a byte minus 1, as are all area numbers in this loop.
                  case 23: na=LeerRed(3);    								// Borrar el o los areas
                           if(!PAN.BorrarCampos(na))
                           { ErrCom2=("Error 6: Area a borrar invalida")+na;
                             DespErr(1,ErrCom1,ErrCom2);
                             FinEjec=false;
                             continue LEOP;
                           }
                           break;


                  // Enables the keyboard for the area; a refusal is fatal.
                  case 24: na=LeerRed(3);    								// Poner a 1 el teclado del area
                           if(!PAN.PonerTeclas(na))
                           { ErrCom2=("Error 7: Area a poner teclas invalida")+na;
                             DespErr(1,ErrCom1,ErrCom2);
                             FinEjec=false;
                             continue LEOP;
                           }
                           break;


                  case 30: na=LeerRed(3);        							// InicioLectura
                           if(!PAN.InicioLectura(na))
                           { ErrCom2=("Error 8: Area a dar reset invalida")+na;
                             DespErr(1,ErrCom1,ErrCom2);
                             FinEjec=false;
                             continue LEOP;
                           }
                           break;


                  // Read request: the length is two bytes when ind is 2 and one byte otherwise,
                  // and the data is passed on raw.
                  case 31: na=LeerRed(3);         		  					// PedirLectura
                           ind=LeerRed(1);
                           if(ind==2) ncar=LeerRed(2);
                           else  ncar=LeerRed(1);
                           if(ncar!=0) LeerRed(Buf,0,ncar);
                           if(!PAN.Lectura(na,ind,ncar,Buf))
                           { ErrCom2=("Error 9: Area o campo a leer invalida")+na;
                             DespErr(1,ErrCom1,ErrCom2);
                             FinEjec=false;
                             continue LEOP;
                           }
                           // Blocks until the user finishes the read. PasaLectura then builds the
                           // reply in Buf and returns how many bytes to send.
                           EsperaLec(na);
                           ncar=PAN.PasaLectura(na,Buf);
                           SalSocket.write(Buf,0,ncar);
                           break;


                  case 32: na=LeerRed(3);          										// Desplegar error de area
                           if(!PAN.DespAreaError(na))
                           { ErrCom2=("Error 10: Desplegar error invalido")+na;
                             DespErr(1,ErrCom1,ErrCom2);
                             FinEjec=false;
                             continue LEOP;
                           }
                           break;


                  // Confirmation: after the wait, ind 1 asks for a reply of 2 followed by
                  // VS.IndTFT; with any other ind nothing is sent.
                  case 33: na=LeerRed(3);          										// Confirmation/Diagnostic
                           SegEsp=LeerRed(2);
                           ind=LeerRed(1);
                           if(!PAN.ConfirmarInicio(na,SegEsp))
                           { ErrCom2=("Error 11: Area a confirmar invalida")+na;
                             DespErr(1,ErrCom1,ErrCom2);
                             FinEjec=false;
                             continue LEOP;
                           }
                           EsperaCon(na);
                           if (ind==1)
                           { Buf[0]=2;
                             Buf[1]=(byte)VS.IndTFT;
                             SalSocket.write(Buf,0,2);
                           }
                           break;


             // Page start with a wait limit in SegEsp; no reply is sent.
             case 34: na=LeerRed(3);            										// Pagina puede leer?
                           npag=LeerRed(2);
                           SegEsp=LeerRed(2);
                           if(!PAN.PaginaInicio(na,npag,SegEsp))
                           { ErrCom2=("Error 12: Area de pagina invalida")+na;
                             DespErr(1,ErrCom1,ErrCom2);
                             FinEjec=false;
                             continue LEOP;
                           }
                           break;
			  // Variant that passes selection, position and character to PaginaInicio2; it reports
			  // failures with the same error number 12.
			  case 36: na=LeerRed(3);            										// Pagina puede leer?  (y para pasar por esta fase sin dar valor)
                           nsel=LeerRed(2);
                           posc=LeerRed(1);
                           icar=LeerRed(1);
                           if(!PAN.PaginaInicio2(na,nsel,posc,icar))
                           { ErrCom2=("Error 12: Area de pagina invalida")+na;
                             DespErr(1,ErrCom1,ErrCom2);
                             FinEjec=false;
                             continue LEOP;
                           }
                           break;


                  // Page read: waits for the user, then replies with five bytes.
                  case 35: na=LeerRed(3);            										// Pagina puede leer REALMENTE?
                           npag=LeerRed(2);
                           if(!PAN.PaginaLeer(na,npag))
                           { ErrCom2=("Error 13: Pagina a leer invalida")+na+npag;
                             DespErr(1,ErrCom1,ErrCom2);
                             FinEjec=false;
                             continue LEOP;
                           }
                           EsperaPag(na);
			// A status of 3 or more is lowered by 2 when the requested page is the one read, so
			// IndTS 4 is sent as 2.
			if(VS.IndTS>=3 && npag==VS.PagLeida) VS.IndTS-=2; 
                           Buf[0]=5;
		           Buf[1]=(byte)VS.IndTS;
		           Buf[2]=(byte)VS.IndTFT; 
		           // The page read goes out in base 100: page 1234 is sent as 12 and 34.
		           Buf[3]=(byte)(VS.PagLeida/100);
		           Buf[4]=(byte)(VS.PagLeida%100);
                           SalSocket.write(Buf,0,5);
                           break;


                  case 40: nf=LeerRed(1);   											// Estado de funcion
                           PAN.Estado(nf);
                           break;

                  // Saves the screen state, hides the screen and starts a fresh one. Only one
                  // saved screen is kept, so a second 41 replaces SPAN.
                  case 41: PAN.SalvarEP();   				    						// Estado total
                           PAN.setVisible(false);
                           SPAN=PAN;
                           PAN=new Pantalla();
                           PB=PAN.SacarPBase();
                           break;


                  // Restores the screen saved by opcode 41, so a 41 must come first. PB is fetched
                  // again before RestaurarEP.
                  case 42: PAN.dispose();   							                //  Recuperar estado total
                           PAN=null;
                           PAN=SPAN;
                           PB=PAN.SacarPBase();
                           PAN.RestaurarEP();
                           PAN.CambioMedidasPS();
                           PAN.setVisible(true);
                           break;


	          // Six decoded bytes naming a file to receive, passed to the screen.
	          case 43:                                       // Nombre del archivo a recibir (im)
	          		   LeerRedX(Buf,0,6);
				       PAN.NomArcEst(Buf);
				       break;


		  case 50:
		  // Receive a document, opcode 50 for the old format and 52 for the new one. All state of
		  // the previous document is dropped before reading.
		  case 52:  BufImp=null;                                  // Recibir documento a imprimir
                    Buscar=null;
                    DatCorreo=new String[12];
                    InfF=null;
                    InfImp=null;
                    ApPag=null;
                    NumBD=null;
                    SeImp=null;
                    IMP=null;
                    DSP=null;
                    TColor=null;
                    IndMarca=false;
                    Marca=0;
                    BufImp=new byte[42];
                    // The 26-byte header fills BufImp from offset 16, which leaves offsets 0 to 15
                    // for the command block of opcode 51 or 54.
                    LeerRed(BufImp,16,26);
                    // Counts are base-100 byte pairs: bytes 3 and 12 mean 312 pages.
                    TotPag=BufImp[34]*100+BufImp[35];
                    TotIMA=BufImp[36]*100+BufImp[37];
                    // PasaInt reads four base-100 digits: bytes 1, 2, 3, 4 give 1020304.
                    TotInf=PasaInt(BufImp,38);
                    int STotInf=TotInf;
                    TotPI=0;
                    IndPI=0;
                    // The format block holds 51 bytes per format, and the format count is at
                    // header offset 33.
                    InfF=new byte[51*BufImp[33]];
                    LeerRed(InfF,0,51*BufImp[33]);
                    ncar=TotPag*5;
                    ApPag=new int[TotPag];
                    NumBD=new int[TotPag];
                    SeImp=new boolean[TotPag];
                    i=0;
                    // Page table of 5 bytes per page (a 4-byte address and a database number),
                    // read in chunks of up to 1280 bytes, which is 256 pages. For 300 pages it
                    // reads 1280 bytes, then 220. Every page starts selected.
                    while(ncar>0)                                 // Tabla de paginas: 5 bytes cada una
                    { ncl=1280;
                      if(ncl>ncar)  ncl=ncar;
                      LeerRed(Buf,0,ncl);
                      j=0;
                      while(j<ncl)
                      { ApPag[i]=PasaInt(Buf,j);
                        NumBD[i]=Buf[j+4];
                        SeImp[i]=true;
                        j+=5;
                        i++;
                      }
                      ncar-=ncl;
                    }
                    // An opcode-50 document may not carry extended images; this case is fatal.
                    if(oper==50 && TotIMA>0)
                    { ErrCom2="Error 14: Solo se acepta nueva version de imagenes";
                      DespErr(1,ErrCom1,ErrCom2);
                      FinEjec=false;
                      continue LEOP;
                    }
                    // Image numbers use LeerRed(4): two base-100 bytes minus 1.
                    NumIMAE=new int[TotIMA];
                    for(i=0; i<TotIMA; i++)
                      NumIMAE[i]=LeerRed(4);
                    // The print body of TotInf bytes is read in 1024-byte chunks. TotInf counts
                    // down to 0, so STotInf keeps the full size for the walk below.
                    InfImp=new byte[TotInf];
                    i=0;
                    while(TotInf>0)
                    { ncl=1024;
                      if(ncl>TotInf)  ncl=TotInf;
                      LeerRed(InfImp,i,ncl);
                      i+=ncl;
                      TotInf-=ncl;
                    }
                    // For opcode 52 the body is walked item by item, skipping each item's operands
                    // and decoding its texts in place.
                    if(oper==52)                                  // Recorrer la impresion y decodificar los textos
                    { nisx=50;
                      int ApI=0;
                      while(ApI<STotInf)
                      { int OpImp=InfImp[ApI++];
                        switch(OpImp)
                        { case 1:
                          case 2:
                          case 8:  break;
                          case 3:  ApI++;
                                   break;
                          case 4:  ApI++;
                                   break;
                          case 5:  ApI+=4;
                                   // Text item: 4 bytes are skipped, then a length byte and that
                                   // many bytes decoded by the array ConvX.
                                   ncar=InfImp[ApI++];
                                   ConvX(ncar,InfImp,ApI);
                                   ApI+=ncar;
                                   break;
                          case 6:  ApI+=4;
                                   break;
                          case 7:  ApI+=3;
                                   break;
                          case 9:  ApI+=13;
                                   break;
                          case 10: ApI++;
                                   break;
                          // Page range list: a count, then each range as a start and an end in
                          // base 100. PIini and PIfin have 10 slots.
                          case 11: TotPI=InfImp[ApI++];            // Paginas a imprimir
                                   IndPI=1;
                                   for(i=0; i<TotPI; i++)
                                   { PIini[i]=InfImp[ApI++]*100+InfImp[ApI++];
                                     PIfin[i]=InfImp[ApI++]*100+InfImp[ApI++];
                                   }
                                   break;
                          // Records that a mark value must be reported back by opcode 54.
                          case 12: ApI+=4;
                                   IndMarca=true;
                                   break;
                          case 20: ApI+=10;
                                   break;
                          case 21: ApI+=10;
                                   break;
                          case 22: ApI+=13;
                                   break;
                          case 23: ApI+=10;
                                   break;
                          case 24: ApI+=10;
                                   break;
                          case 25: ApI+=10;
                                   break;
                          case 27: ApI+=10;
                                   break;
                          // An unknown item is fatal, and ApI jumps to the end to stop the walk.
                          default: ErrCom2="Error 15: Informacion de impresion invalida";
                                   DespErr(1,ErrCom1,ErrCom2);
                                   FinEjec=false;
                                   ApI=STotInf;
                                   break;
                        }
                      }
                      // When ranges were given, only pages inside valid ranges stay selected, and
                      // a range is skipped unless 1 <= start <= end <= TotPag. With 10 pages and
                      // ranges 2-4 and 8-12, only pages 2, 3 and 4 are selected.
                      if(TotPI>0)
                      { for(i=0; i<TotPag; i++)
                          SeImp[i]=false;
                        for(i=0; i<TotPI; i++)
                          if(PIini[i]<=PIfin[i] && PIini[i]>=1 && PIfin[i]<=TotPag)
                            for(j=PIini[i]; j<=PIfin[i]; j++)
                              SeImp[j-1]=true;
                      }
                    }
                    break;


		  case 51:
		  // Output the document: 16 command bytes go into BufImp[0..15], so an opcode 50 or 52
		  // must come first to create BufImp.
		  case 54:  LeerRed(BufImp,0,16);                         // Imprimir, desplegar o enviar por correo
                    // The first command byte is the output type: 1 or 5 prints, 4 displays, 7
                    // mails.
                    int Timp=BufImp[0];
                    // Opcode 51 also carries an optional raw search string; with opcode 54 the one
                    // set by opcode 53 stays.
                    if(oper==51)
                    { ncar=LeerRed(1);
                      Buscar=null;
                      if(ncar>0)
                      { LeerRed(Buf,0,ncar);
                        Buscar=new String(Buf,0,ncar);
                      }
                    }
                    switch(Timp)
                    { case 1:
                      case 5: EE=new EspEvento();
                              EE.inicio();
                              IMP=new Impresion(BufImp,InfF,ApPag,SeImp,TotPag,NumIMAE,TotIMA,InfImp,PAN,TColor,null);
                              Buf[0]=2;
                              Buf[1]=(byte)IMP.Imprimir();
                              EE.fin();
                              break;
                      // The screen is hidden while the document window is open. EsperaDsp blocks
                      // until that window finishes, and the user's mark is kept for opcode 54.
                      case 4: PAN.setVisible(false);
                              DSP=new Desplegar(BufImp,InfF,ApPag,SeImp,TotPag,NumIMAE,TotIMA,InfImp,PAN,Buscar,NumBD,TColor);
                              EsperaDsp();
                              Marca=DSP.SacarMarca();
                              PAN.setVisible(true);
                              Buf[0]=2;
                              Buf[1]=0;
                              break;
                      case 7: EE=new EspEvento();
                              EE.inicio();
                              // The result stays 1 unless Error() and Reporte(...) both return
                              // true, in which case Enviar() decides it. The mail data comes from
                              // opcode 53.
                              Buf[1]=1;
                              COR=new Correo(PAN,DatCorreo);
                              if(COR.Error() && COR.Reporte(OpEA,BufImp,InfF,ApPag,SeImp,TotPag,NumIMAE,TotIMA,InfImp,PAN,TColor))
                                Buf[1]=(byte)COR.Enviar();
                              Buf[0]=2;
                              EE.fin();
                              break;
                      default: break;
                    }
                    // After a display with opcode 54, the page selection goes back as ranges
                    // instead of the two-byte reply.
                    if(oper==54 && Timp==4)                       // Devolver los rangos de paginas seleccionados
                    { TotPI=0;
                      for(i=0; i<10; i++)
                      { PIini[i]=0;
                        PIfin[i]=0;
                      }
                      // Consecutive selected pages become one range, up to 10 ranges, and a range
                      // closes when an unselected page follows it. Pages T,T,F,F,T,F give 1-2 and
                      // 5-5.
                      for(i=0; i<TotPag; i++)
                      { if(SeImp[i])
                        { if(PIini[TotPI]==0)  PIini[TotPI]=i+1;
                          if(PIini[TotPI]!=0)  PIfin[TotPI]=i+1;
                        }
                        else if(PIini[TotPI]!=0 && ++TotPI==10)  break;
                      }
                      // A range still open at the last page is counted only if it did not start at
                      // page 1, so selecting every page yields zero ranges, while F,T,T yields one
                      // range, 2-3.
                      if(TotPI<10 && PIini[TotPI]!=1 && PIfin[TotPI]!=0)  TotPI++;
                      // Reply: total length, the result byte 0 left by the display, IndPI, the
                      // range count, four base-100 bytes per range, and four mark bytes when
                      // IndMarca is set.
                      Buf[0]=(byte)(4+4*TotPI+(IndMarca ? 4 : 0));
                      Buf[2]=IndPI;
                      Buf[3]=(byte)TotPI;
                      j=4;
                      for(i=0; i<TotPI; i++)
                      { Buf[j++]=(byte)(PIini[i]/100);
                        Buf[j++]=(byte)(PIini[i]%100);
                        Buf[j++]=(byte)(PIfin[i]/100);
                        Buf[j++]=(byte)(PIfin[i]%100);
                      }
                      // The mark is split into four base-100 digits: 12345678 gives 12, 34, 56,
                      // 78.
                      if(IndMarca)
                      { int a1=Marca/10000;
                        int a2=Marca%10000;
                        Buf[j++]=(byte)(a1/100);
                        Buf[j++]=(byte)(a1%100);
                        Buf[j++]=(byte)(a2/100);
                        Buf[j++]=(byte)(a2%100);
                      }
                      SalSocket.write(Buf,0,4+4*TotPI+(IndMarca ? 4 : 0));
                      break;
                    }
                    // All other cases send the length 2 and the result byte.
                    SalSocket.write(Buf,0,2);
                    break;


		  // Mail data for output type 7: an option byte, then a search text (the previous one
		  // stays when the length is 0), then 12 decoded strings, each null when its length is 0.
		  case 53:  OpEA=LeerRed(1);                              // Datos para el correo
                    ncar=LeerRed(1);
                    if(ncar>0)
                    { LeerRedX(Buf,0,ncar);
                      Buscar=new String(Buf,0,ncar);
                    }
                    for(i=0; i<12; i++)
                    { ncar=LeerRed(1);
                      DatCorreo[i]=null;
                      if(ncar>0)
                      { LeerRedX(Buf,0,ncar);
                        DatCorreo[i]=new String(Buf,0,ncar);
                      }
                    }
                    break;


		  // Print colour table: each entry has a tag that must equal 20 plus its index, followed
		  // by three two-byte components. A wrong tag shows a fatal dialog, but the loop goes on.
		  case 57:  int ncol=LeerRed(1);                          // Colores para impresion
                    TColor=new Color[ncol];
                    for(i=0; i<ncol; i++)
                    { j=LeerRed(1);
                      TColor[i]=new Color(LeerRed(2),LeerRed(2),LeerRed(2));
                      if(j-20!=i)
                      { ErrCom2="Error 17: Operacion con error 57";
                        DespErr(1,ErrCom1,ErrCom2);
                      }
                    }
                    break;


		  // Open a temporary file: a mode byte, then an optional name, directory and label, each
		  // null when its length byte is 0.
		  case 60:	
					PAN.InicioTEM(); 				   				// Abrir archivo temporal
                    
					ind=LeerRed(1);
                    
					ncar=LeerRed(1);
                    
					String NomArc;
                    if(ncar>0)
                    { LeerRedX(Buf,0,ncar);
                      NomArc=new String(Buf,0,ncar);
                    }
                    else  NomArc=null;
                    
					ncar=LeerRed(1);
					String NomDir;
                    if(ncar>0)
                    { LeerRedX(Buf,0,ncar);
                      NomDir=new String(Buf,0,ncar);
                    }
                    else  NomDir=null;
                    
					ncar=LeerRed(1);
                    String LetD;
                    if(ncar>0)
                    { LeerRedX(Buf,0,ncar);
                      LetD=new String(Buf,0,ncar);
                    }
                    else  LetD=null;
                    
					// The watcher pings the host while the open may block.
					EE=new EspEvento();
                    EE.inicio();
                    
					// Success reply: 3, 0 and the new file number.
					if(PAN.TEM.AbrirTemporal(ind,NomArc,NomDir,LetD))
                    { EE.fin();
                      Buf[0]=3;
                      Buf[1]=0;
                      Buf[2]=(byte)PAN.TEM.SacarNumT();
                      SalSocket.write(Buf,0,3);
                      break;
                    }
				
                    // EE.fin joins the watcher before ErrorTemporal fills Buf, so that thread has
                    // ended before the error reply is written.
                    EE.fin();
					EE=null;
                    ncar=PAN.TEM.ErrorTemporal(1,Buf);  // Importante orden
                    SalSocket.write(Buf,0,ncar);
					break;

			  // Close a temporary file whose number is a byte minus 1; the reply is 2, 0 or an
			  // error built by ErrorTemporal.
			  case 61:	
					PAN.InicioTEM(); 				   				// Cerrar archivo temporal
                    NumT=LeerRed(3);
					EE=new EspEvento();
                    EE.inicio();
                    
					if(PAN.TEM.CerrarTemporal(NumT))
                    { EE.fin();
					  Buf[0]=2;
                      Buf[1]=0;
                      SalSocket.write(Buf,0,2);
                      break;
                    }
                    
					EE.fin();
                    ncar=PAN.TEM.ErrorTemporal(1,Buf); 
                    SalSocket.write(Buf,0,ncar);
					break;

			  // Write to a temporary file: decoded data whose length is a two-byte value; no
			  // watcher thread is used here.
			  case 62:	
					PAN.InicioTEM(); 				   				// Escribir temporal
                    NumT=LeerRed(3);
					ncar=LeerRed(2);
                    LeerRedX(Buf,0,ncar);
                    
					if(PAN.TEM.EscribirTemporal(NumT,ncar,Buf))
                    { Buf[0]=2;
                      Buf[1]=0;
                      SalSocket.write(Buf,0,2);
                      break;
                    }
                    
					ncar=PAN.TEM.ErrorTemporal(1,Buf);
                    SalSocket.write(Buf,0,ncar);
					break;

				

                    // Read from a temporary file; SacarLonT gives the length, and the data sent is
                    // Buf from offset 6.
                    case 63:	PAN.InicioTEM(); 				   				// Leer temporal
                    		NumT=LeerRed(3);
			    		ncar=LeerRed(2);
                    		if(PAN.TEM.LeerTemporal(NumT,ncar,Buf))
                    		{ ncar=PAN.TEM.SacarLonT();
                      		// A negative length is answered with 0, 4, 0, 1.
                      		if(ncar<0)
                      	 	{ Buf[0]=0;
                    	  	  Buf[1]=4;
                      	  	  Buf[2]=0;
                      	  	  Buf[3]=1;
                          	  SalSocket.write(Buf,0,4);
                          	  break;
                      	 	}
                      		// Header: the total length ncar+6 in base 100, two zero bytes, then
                      		// the data length in base 100. For 250 bytes it is 2, 56, 0, 0, 2, 50.
                      		Buf[0]=(byte)((ncar+6)/100);
                     		Buf[1]=(byte)((ncar+6)%100);
                    		Buf[2]=0;
                    		Buf[3]=0;
                    		Buf[4]=(byte)(ncar/100);
                    		Buf[5]=(byte)(ncar%100);
                      		// The data is scrambled in place with ConvX before sending, which
                      		// advances nis once per byte.
                      		for(i=0; i<ncar; i++)
                          		Buf[i+6]=ConvX(Buf[i+6]);
                     	        SalSocket.write(Buf,0,ncar+6);
                    		break;
                    		}
                    		ncar=PAN.TEM.ErrorTemporal(2,Buf);
                    		SalSocket.write(Buf,0,ncar);
                    		break; 					

		  // Links an extended image to a temporary file; the reply is 2, 0 or an error.
		  case 64:	PAN.InicioTEM(); 				   				// Asociar IMAE con la temporal
                    NumT=LeerRed(3);
					NumIma=LeerRed(4);
                    if(PAN.TEM.EscTemIMA(NumT,NumIma))
                    { Buf[0]=2;
                      Buf[1]=0;
                      SalSocket.write(Buf,0,2);
                      break;
                    }
                    ncar=PAN.TEM.ErrorTemporal(1,Buf);
                    SalSocket.write(Buf,0,ncar);
					break;

		  // Sends the first 6 bytes of Buf as filled by LecTemIMA, pauses 2 seconds, then streams
		  // the image.
		  case 65:	PAN.InicioTEM(); 				   						// Leer IMAE desde la temporal
                    NumT=LeerRed(3);
					NumIma=LeerRed(4);
					if(PAN.TEM.LecTemIMA(NumT,NumIma,Buf))
                    { SalSocket.write(Buf,0,6);
                      EsperaP(2);

						  	int LonIma=PAN.LonNumIMA(NumIma);
						    byte[] InfIma=PAN.InfNumIMA(NumIma);
						    j=0;

						    // The image goes out in chunks of up to 512 bytes, each preceded by
						    // its length plus 2 in base 100. 1300 bytes go as 512, 512 and 276,
						    // and the first chunk is prefixed 5, 14.
						    while(LonIma>0)
			    		    { ncl=512;
			      	  		  if(ncl>LonIma)  ncl=LonIma;
			      	  		  Buf[0]=(byte)((ncl+2)/100);
			      	  		  Buf[1]=(byte)((ncl+2)%100);
			      	  		  for(i=0; i<ncl; i++)
	 			    				Buf[i+2]=InfIma[j++];
			      	  		  SalSocket.write(Buf,0,ncl+2);
					  	  	  LonIma-=ncl;
			    			}

                      break;
                    }
                    ncar=PAN.TEM.ErrorTemporal(1,Buf);
                    SalSocket.write(Buf,0,ncar);
					break;			    			    

                     // Direct printer: 1 opens with the decoded name, 2 writes, 3 closes while the
                     // watcher runs. ErrorID then builds the reply, so ID must have been created
                     // by an earlier open.
                     case 68: ind=LeerRed(1);
                         ncar=LeerRed(1);
                         if(ncar>0) LeerRedX(Buf,0,ncar);
                         switch(ind)
                         { case 1: ID=new ImpDir();
                                   NomArc=new String(Buf,0,ncar);
                                   ID.AbrirID(NomArc);
                                   break;
                           case 2: ID.EscribirID(ncar,Buf);
                                   break;
                           case 3: EE=new EspEvento();
                                   EE.inicio();
                                   ID.CerrarID();
                                   EE.fin();
                                   break;
							default: break;
                         }
                         ncar=ID.ErrorID(Buf);
                         SalSocket.write(Buf,0,ncar);
                         break;


             case 70: NumIma=LeerRed(4);
                          // Image length from two two-byte values: 3 and 4567 give 34567 bytes,
                          // read in 1024-byte chunks.
                          int LonIma=LeerRed(2)*10000+LeerRed(2);
                          byte[] InfIma=new byte[LonIma];
                          int LonImaL=LonIma;
                          i=0;
                          while(LonImaL>0)
	            		  { ncl=1024;
	                		if(ncl>LonImaL)  ncl=LonImaL;
		            		LeerRed(InfIma,i,ncl);
                    		i+=ncl;
		            		LonImaL-=ncl;
                  		  }
                          Buf[0]=2;
                          // The result byte of NuevaIMAE is the reply.
                          Buf[1]=PAN.NuevaIMAE(NumIma,LonIma,InfIma);
                          SalSocket.write(Buf,0,2);
                          break;


             // Delete an image; the reply is 2 and the result byte.
             case 71: NumIma=LeerRed(4);
                          Buf[0]=2;
                          Buf[1]=PAN.BorrarIMAE(NumIma);
                          SalSocket.write(Buf,0,2);
                          break;


             // Assign an image to a field: area, field, image number, a flag byte and a
             // percentage.
             case 72: na=LeerRed(3);                 // Definir IMAS a los campos
                          nc=LeerRed(4);
                          NumIma=LeerRed(4);
			  int Ind=LeerRed(1);
			  int PorAce=LeerRed(1); 

                          boolean IndER=false;
                          boolean IndEA=false;
			  int IndAC;

 		                     // Flag bits: 1 sets IndEA and 2 sets IndER, and the value divided by
 		                     // 8 is IndAC; the 4 bit is not read. Flag 11 sets both and gives
 		                     // IndAC 1.
 		                     if((Ind&1)!=0) IndEA=true;
		                     if((Ind&2)!=0) IndER=true;
		              	 IndAC=Ind/8;

                          if(!PAN.DefinirNumIMA(na,nc,NumIma,IndEA,IndER,IndAC,PorAce))
                          { ErrCom2=("Error 16: Imagen a definir invalido")+na+"/"+nc+"/"+NumIma;
                            DespErr(1,ErrCom1,ErrCom2);
                            FinEjec=false;
                            continue LEOP;
                          }
                          break;


             // Read or modify an image: type, image number, sizes, mark settings, then two
             // optional decoded texts.
             case 73: int TipoLM;
                          TipoLM=LeerRed(1);
                          NumIma=LeerRed(4);
                          int MedidaX=LeerRed(2);
                          int MedidaY=LeerRed(2);
                          int NumMar=LeerRed(2);
                          int TipoMar=LeerRed(1);
                          int DimMar=LeerRed(1);
                          int CFMar=LeerRed(1);
                          int CMMar=LeerRed(1);
                          ncar=LeerRed(1);
                          String SLet=null;
                          if(ncar>0)
                          { LeerRedX(Buf,0,ncar);
                            SLet=new String(Buf,0,ncar);
                          }
                          ncar=LeerRed(1);
                          String SDis=null;
                          if(ncar>0)
                          { LeerRedX(Buf,0,ncar);
                            SDis=new String(Buf,0,ncar);
                          }
                          PAN.LecModNumIMA(TipoLM,NumIma,SLet,SDis,MedidaX,MedidaY,NumMar,TipoMar,DimMar,CFMar,CMMar,Buf);
                          // The first 7 bytes of Buf after LecModNumIMA form the reply; a nonzero
                          // Buf[1] sends it at once, with no wait.
                          if(Buf[1]!=0)
                          { SalSocket.write(Buf,0,7);
                            break;
                          }
                          // Otherwise the loop waits for the image work, sends InfoLMI's 7 bytes,
                          // and streams the image only when Buf[1] and Buf[2] are both 0.
                          EsperaLMI();
                          PAN.InfoLMI(Buf,NumIma);
                          SalSocket.write(Buf,0,7);
                          if(Buf[1]!=0 || Buf[2]!=0) break;

						  	 LonIma=PAN.LonNumIMA(NumIma);
						     InfIma=PAN.InfNumIMA(NumIma);
						     j=0;
						     while(LonIma>0)
			     			 { ncl=512;
			      			   if(ncl>LonIma)  ncl=LonIma;
			      			   Buf[0]=(byte)((ncl+2)/100);
			      			   Buf[1]=(byte)((ncl+2)%100);
			      			   for(i=0; i<ncl; i++)
	 			    				Buf[i+2]=InfIma[j++];
				     		   SalSocket.write(Buf,0,ncl+2);
					  			LonIma-=ncl;
			    			}
                          break;



             // Read Z data from a temporary file: 131 bytes of Buf after LeerZ, then TEM.InfZ in
             // 512-byte chunks with base-100 length prefixes. A failure is answered by
             // ErrorTemporal(4).
             case 75: PAN.InicioTEM();
                          NumT=LeerRed(3);
			  int OpZ=LeerRed(1);
			  byte[] InfZ=null;
                          if(!PAN.TEM.LeerZ(NumT,OpZ,Buf))
                          { ncar=PAN.TEM.ErrorTemporal(4,Buf);
                            SalSocket.write(Buf,0,ncar);
                            break;
                          }
                          SalSocket.write(Buf,0,131);

			  			InfZ=PAN.TEM.InfZ;
			 			ncar=InfZ.length;
                          j=0;
                          while(ncar>0)
			  	  		  { ncl=512;
			    			if(ncl>ncar)  ncl=ncar;
			    			Buf[0]=(byte)((ncl+2)/100);
			    			Buf[1]=(byte)((ncl+2)%100);
			    			for(i=0; i<ncl; i++)
					             Buf[i+2]=InfZ[j++];
			    			SalSocket.write(Buf,0,ncl+2);
                        	ncar-=ncl;
			  	 	  }
                          break;


             // Write Z data: the length comes as two two-byte values and the body in 1024-byte
             // chunks, then EscZ stores it. A failure is answered by ErrorTemporal(3).
             case 76: PAN.InicioTEM();
                          NumT=LeerRed(3);
			  ncar=LeerRed(2)*10000+LeerRed(2);
			  InfZ=new byte[ncar];
                          i=0;
                          while(ncar>0)
		              { ncl=1024;
	                            if(ncl>ncar)  ncl=ncar;
		                        LeerRed(InfZ,i,ncl);
                                i+=ncl;
		                        ncar-=ncl;
                          }
                          if(!PAN.TEM.EscZ(NumT,InfZ))
                          { ncar=PAN.TEM.ErrorTemporal(3,Buf);
                            SalSocket.write(Buf,0,ncar);
                            break;
                          }
                          Buf[0]=2;
                          Buf[1]=0;
                          SalSocket.write(Buf,0,2);
                          break;


			    // CAS setup: a file count and two decoded labels, then per file a record number, a
			    // short name, an optional long name and two counts.
			    case 80: TotArc=LeerRed(2); 					// Informacion del CAS
                         ncar=LeerRed(1);
                         LeerRedX(Buf,0,ncar);
                         LetCAS=new String(Buf,0,ncar);
                         ncar=LeerRed(1);
                         LeerRedX(Buf,0,ncar);
                         LetNomE=new String(Buf,0,ncar);
                         RegArc=new int[TotArc];
                         NomArc6=new String[TotArc];
                         NomArc40=new String[TotArc];
                         NGR0=new int[TotArc];
                         NumRG=new int[TotArc];
                         for(i=0; i<TotArc; i++)
                         { RegArc[i]=LeerRed(2);
                           ncar=LeerRed(1);
			   			   LeerRedX(Buf,0,ncar);
                           NomArc6[i]=new String(Buf,0,ncar);   // Nombre de archivo de 6 (compatibilidad con S)
                           ncar=LeerRed(1);                   	// Nombre de archivo en linux
			  			   // Without a long name, the short name is used.
			  			   NomArc40[i]=NomArc6[i];
			  			   if(ncar>0)
				       	   { LeerRedX(Buf,0,ncar);
		             	   	 NomArc40[i]=new String(Buf,0,ncar);
			   	          }
                  		   NGR0[i]=LeerRed(1);
                  		   NumRG[i]=LeerRed(1);
                         }
                         // A flag of 1 sets Salvar; the names of the output processes follow.
                         ind=LeerRed(1);
                         Salvar=false; 					// Archivos para entradas
                         if(ind==1) Salvar=true;
                         TotPS=LeerRed(2);
                         ProSal=new String[TotPS];
                         for(i=0; i<TotPS; i++)
                         { ncar=LeerRed(1);
                        	LeerRedX(Buf,0,ncar);
                        	ProSal[i]=new String(Buf,0,ncar);
                         }
                         // The screen stays hidden until opcode 81 shows it. EsperaCAS blocks
                         // until the Cas reports a result, which EnvioELS puts in Buf as the
                         // reply.
                         PAN.setVisible(false);
                         CAS=new Cas(LetCAS,LetNomE,TotArc,RegArc,NomArc6,NomArc40,NGR0,NumRG,Salvar,ProSal);
                         EsperaCAS();
                         RegArc=NumRG=null;
                         NomArc6=NomArc40=null;
                         ncar=CAS.EnvioELS(Buf);
                         SalSocket.write(Buf,0,ncar);
                         break;

             // Ends an open CAS and shows the screen again; with no CAS open it does nothing.
             case 81: if(CAS!=null)
                         { CAS.TerminarCAS();
                           CAS=null;
                           PAN.setVisible(true);
                         }
                         break;


             // Groups for the CAS (82, 83); they need the Cas created by opcode 80. The key bits
             // come as two bytes combined as first*32+second, so 2 and 5 give 69.
             case 82:
			 case 83:
				 Ap=LeerRed(1);
                                 TotRG=LeerRed(2);
                                 NumRG=new int [TotRG];
                                 BitLL=new int [TotRG];
                                 NumRGD=new int [TotRG];
                                 NomRG=new String[TotRG];
                                 NumVar=new int[TotRG];
                                 for(i=0; i<TotRG; i++)
                                 { NumRG[i]=LeerRed(1);
                                   BitLL[i]=LeerRed(1)*32+LeerRed(1);
                                   NumRGD[i]=LeerRed(1);
                                   ncar=LeerRed(1);
				   		           LeerRedX(Buf,0,ncar);
                                   NomRG[i]=new String(Buf,0,ncar);
                                   NumVar[i]=LeerRed(2);
                                 }
		 // EsperaCAS runs only when DefRG returns true, but the reply is sent either way.
		 if(CAS.DefRG(Ap,TotRG,NumRG,BitLL,NumRGD,NomRG,NumVar)) EsperaCAS();
                                 NumRG=NumVar=null;
                                 NomRG=null;
                                 ncar=CAS.EnvioELS(Buf);
                                 SalSocket.write(Buf,0,ncar);
                                 break;


             // Variables for the CAS: per variable a record, a decoded name, the file in its
             // group, the record in its group, a key number and a key variable count, with the
             // same wait-and-reply pattern as groups.
             case 84:
			 case 85:
				 Ap=LeerRed(1);
                                 TotVar=LeerRed(2);
                                 RegVar=new int[TotVar];
                                 NomVar=new String[TotVar];
                                 NumAIG=new int[TotVar];
                                 RegVIG=new int[TotVar];
                                 NumLL=new int[TotVar];
                                 NVGLL=new int[TotVar];
                                 for(i=0; i<TotVar; i++)
                                 { RegVar[i]=LeerRed(2);
                                   ncar=LeerRed(1);
			   		           LeerRedX(Buf,0,ncar);
                                   NomVar[i]=new String(Buf,0,ncar);
                                   NumAIG[i]=LeerRed(2);
                                   RegVIG[i]=LeerRed(2);
                                   NumLL[i]=LeerRed(1);
                                   NVGLL[i]=LeerRed(1);
                                 }
		 if(CAS.DefVar(Ap,TotVar,RegVar,NomVar,NumAIG,RegVIG,NumLL,NVGLL))  EsperaCAS();
                                 RegVar=null;
                                 NomVar=null;
                                 NumAIG=null;
                                 RegVIG=null;
                                 ncar=CAS.EnvioELS(Buf);
                                 SalSocket.write(Buf,0,ncar);
                                 break;


             // Asks the CAS for its selection and replies with its result.
             case 86:
				 CAS.InfoSelTE();
                                 EsperaCAS();
                                 ncar=CAS.EnvioELS(Buf);
                                 SalSocket.write(Buf,0,ncar);
                                 break;


             // Opcodes 87 to 91 only pass data to the Cas and send no reply; here the long file
             // name defaults to the short one.
             case 87:                                                 //>infArcSel
				  Ap=LeerRed(1);
                                  Caso=LeerRed(1);
                                  ApD=LeerRed(1);
                                  ApN=LeerRed(1);
                                  ncar=LeerRed(1);
                                  LeerRedX(Buf,0,ncar);
                                  NomArc6S=new String(Buf,0,ncar);
                                  ncar=LeerRed(1);
				  NomArc40S=NomArc6S;
				  if(ncar>0)
                                  { LeerRedX(Buf,0,ncar);
                 	            NomArc40S=new String(Buf,0,ncar);
				  }
				  CAS.InfoArcSel(Ap,Caso,ApD,ApN,NomArc6S,NomArc40S);
                                  break;


             case 88:    															//>infRecSel
				 Ap=LeerRed(1); 
                                 Caso=LeerRed(1);
                                 ApD=LeerRed(1);
                                 ApN=LeerRed(1);
                                 NumRx=LeerRed(1);
                                 ncar=LeerRed(1);
                                 LeerRedX(Buf,0,ncar);
                                 NomRx=new String(Buf,0,ncar);
                                 CAS.InfoRecSel(Ap,Caso,ApD,ApN,NumRx,NomRx);
                                 break;


             // Process name, variable name and an optional label that defaults to the variable
             // name, then type, decimals and length.
             case 89:                                                  //>infVarSel
				 Ap=LeerRed(1);
                                 Caso=LeerRed(1);
                                 ApD=LeerRed(1);
                                 ApN=LeerRed(1);
                                 ncar=LeerRed(1);
                                 LeerRedX(Buf,0,ncar);
                                 NomPro=new String(Buf,0,ncar);
                                 ncar=LeerRed(1);
                                 LeerRedX(Buf,0,ncar);
                                 NomVS=new String(Buf,0,ncar);
                                 ncar=LeerRed(1);
				 LetImp=NomVS;
		 		 if(ncar>0)
                                 { LeerRedX(Buf,0,ncar);
                 	           LetImp=new String(Buf,0,ncar);
				 }
                                 Tipo=LeerRed(1);
                                 DecLon=LeerRed(1);
                                 LonCE=LeerRed(1);
                                 CAS.InfoVarSel(Ap,Caso,ApD,ApN,NomPro,NomVS,LetImp,Tipo,DecLon,LonCE);
                                 break;


             case 90:                                                 //>infSelQ
				 Ap=LeerRed(1); 
				 Caso=LeerRed(1);
                                 ApD=LeerRed(1);
                                 ApN=LeerRed(1);
                                 CAS.InfoSelQ(Ap,Caso,ApD,ApN);
                                 break;


             // Table: a name, the field types, then a pair of decoded texts per row.
             case 91:                                                // >infTabla
                                 Ap=LeerRed(1);
                                 ApN=LeerRed(1);
                                 ncar=LeerRed(1);
                                 LeerRedX(Buf,0,ncar);
                                 NomTab=new String(Buf,0,ncar);
                                 NCB=LeerRed(1);
                                 TCB=new int[NCB];
                                 for(i=0; i<NCB; i++)
 	                              TCB[i]=LeerRed(1);
                                 RenTab=LeerRed(2);
                                 T1c=new String[RenTab];
                                 T2c=new String[RenTab];
                                 for(i=0; i<RenTab; i++)
                                 { ncar=LeerRed(1);
                                   LeerRedX(Buf,0,ncar);
                                   T1c[i]=new String(Buf,0,ncar);
                                   ncar=LeerRed(1);
                                   LeerRedX(Buf,0,ncar);
                                   T2c[i]=new String(Buf,0,ncar);
                                 }
                                 CAS.InfoTabla(Ap,ApN,NomTab,TCB,T1c,T2c);
                                 break;


             // Final program: its name, then per file the disk, link, equality pairs, shared
             // variables and segments passed to InfoLL, then the list of program names.
             case 92:                                                //>fin
                                 ncar=LeerRed(1);
                                 LeerRedX(Buf,0,ncar);		// Nombre del programa final
                                 PrgFin=new String(Buf,0,ncar);
                                 TotArc=LeerRed(1);					// No de archivos
                                 for(i=0; i<TotArc; i++)
                                 { Ap=LeerRed(1);					// Archivo
                                   NGLL=LeerRed(1);
                                   Disco=null;
                                   ncar=LeerRed(1);
                                   if(ncar>0)
                                   { LeerRedX(Buf,0,ncar);
                                     Disco=new String(Buf,0,ncar);
                                   }
                                   Liga=null;
                                   ncar=LeerRed(1);
                                   if(ncar>0)
                                   { LeerRedX(Buf,0,ncar);
                                     Liga=new String(Buf,0,ncar);
                                   }
                                   TotVar=LeerRed(1);
                                   IGV1 =new String[TotVar];
                                   IGV2 =new String[TotVar];
                                   TipoX =new boolean[TotVar];
                                   for(j=0; j<TotVar; j++)
                                   { ncar=LeerRed(1);
                                     LeerRedX(Buf,0,ncar);
                                     IGV1[j]=new String(Buf,0,ncar);
                                     ind=LeerRed(1);
                                     if(ind==0) TipoX[j]=false;
                                     else  TipoX[j]=true;
                                     ncar=LeerRed(1);
					                 LeerRedX(Buf,0,ncar);
                                     IGV2[j]=new String(Buf,0,ncar);
                                   }
                                   TotVar=LeerRed(1);
                                   NomVar=new String[TotVar];
                                   AreaCom=new boolean[TotVar];
                                   for(j=0; j<TotVar; j++)
                                   { ncar=LeerRed(1);
                                     LeerRedX(Buf,0,ncar);
                                     NomVar[j]=new String(Buf,0,ncar);
                                     ind=LeerRed(1);
                                     if(ind==0) AreaCom[j]=false;
                                     else  AreaCom[j]=true;
                                   }
                                   Seg=null;
                                   ncar=LeerRed(1);
                                   if(ncar>0)
                                   { LeerRedX(Buf,0,ncar);
                                     Seg=new String(Buf,0,ncar);
                                   }
                                   CAS.InfoLL(Ap,NGLL,Disco,Liga,Seg,NomVar,AreaCom,IGV1,IGV2,TipoX);
								 }
                                 TotAC=LeerRed(1); // No de programas
                                 NomAC=new String[TotAC];
                                 for(j=0; j<TotAC; j++)
                                 { ncar=LeerRed(1);  //Nombre de los programas
                                   LeerRedX(Buf,0,ncar);
                                   NomAC[j]=new String(Buf,0,ncar);
				 }
                                 // GeneraPrograma returns the program bytes, and the first 6 bytes
                                 // of Buf are sent as the header. Header bytes 1 to 3 give the
                                 // length in base 100, so 1, 2, 3 means 10203; the program then
                                 // goes in 512-byte chunks.
                                 InfPrg=CAS.GeneraPrograma(NomAC,PrgFin,Buf);
                                 SalSocket.write(Buf,0,6);
								 
								  j=0;
                                  LonPrg=Buf[1]*10000+Buf[2]*100+Buf[3];
                                  while(LonPrg>0)
                                  { ncl=512;
                                      if(ncl>LonPrg)  ncl=LonPrg;
			  			Buf[0]=(byte)((ncl+2)/100);
					        Buf[1]=(byte)((ncl+2)%100);
					        for(i=0; i<ncl; i++)
					          Buf[i+2]=InfPrg[j++];
			  			SalSocket.write(Buf,0,ncl+2);
			  			LonPrg-=ncl;
                                  }
                                  break;


            // Icon: four base-100 length bytes (0, 1, 23, 45 means 12345), then the body in
            // 1024-byte chunks, shown on the base panel.
            case 99: LeerRed(Buf,0,4);                             // Icono
			 		 int LonI=Buf[0]*1000000+Buf[1]*10000+Buf[2]*100+Buf[3];
                     byte[] InfIco=new byte[LonI];
            		 i=0; 
            		 while(LonI>0)
	          		 { ncl=1024;
                     	   if(ncl>LonI)  ncl=LonI;
       				   LeerRed(InfIco,i,ncl);
                       i+=ncl;
	          		   LonI-=ncl;
                     }
					 ImageIcon Ico=new ImageIcon(InfIco);
					 PB.DespIco(Ico);
			  		 break;


            // Unknown opcode: the dialog shows the previous and the current opcode, the connection
            // and screen are closed, and the application exits.
            default:
				     ErrCom2=("Error 17: Operacion con error ")+soper+"  "+oper;
                     DespErr(1,ErrCom1,ErrCom2);
		       		 SocketHost.close();
					 SocketHost=null;
					 PAN.FinPantalla();
					 FinEjec=false;
					 if (!EsApplet) System.exit(0);
              		 continue LEOP;

            }
       	  }

       catch (IOException errs) 
       { TerminaError(errs);
       }
    }
   }



//-----------------------------------  LEER RED  --------------------------------------------------

//  Entrada:
//         byte[] Buf  : buffer de entrada
//         int bi      : byte incicial en el buffer
//         int nb      : numero de bytes a leer
//
//  Salida
//         null
//
//  Ejecucion: Leer buffer de entrada de la red y decodificarlo
//
	

	private void LeerRedX(byte[] Buf, int bi, int nb)
    { LeerRed(Buf,bi,nb);
      // Reads nb raw bytes, then decodes each one with ConvX in order, so nis advances once per
      // byte.
      int i=0, j=bi;
      while (i<nb)
      { Buf[j]=ConvX(Buf[j]);
    	i++;
    	j++; 
      }
    }

//  Entrada:
//         byte bc : byte a cambiar
//
//  Salida
//         byte    : codigo cambiado
//
//  Ejecucion: Codificar/decodificar un byte con codigo X
//

    public static byte ConvX(byte bc)								// Recibir con codigo X
    { nis+=nis;
      if (nis>107) nis-=107;
      // Negative bytes come back unchanged, yet the key has already advanced. A key below 128
      // XORed into a byte from 0 to 127 keeps it in that range.
      if (bc<0 || bc>127) return bc;
      bc^=(byte)nis;
      return bc; 
    }


//-----------------------------------  CONVX(ncar,Inf,ap)  ----------------------------------------

//  Entrada:
//         int ncar           : Numero de caracteres
//         byte[] Inf         : Informacion
//         int ap             : Posicion en el buffer
//

    public static void ConvX(int ncar, byte[] Inf, int ap)			// Recibir con codigo X
    {for(int i=ap; i<ap+ncar; i++)
    { nisx+=nisx;
	  if (nisx>107) nisx-=107;
	  if (Inf[i]<0 || Inf[i]>127) continue;
	  Inf[i]^=(byte)nisx;
    }
   }

//-----------------------------------  LEER RED  --------------------------------------------------

//  Entrada:
//         byte[] Buf  : buffer de entrada
//         int bi      : byte incicial en el buffer
//         int nb      : numero de bytes a leer
//
//  Salida
//         null
//
//  Ejecucion: Leer buffer de entrada de la red
//
	
	private void LeerRed(byte[] Buf, int bi, int nb)
    { int bl;
      // On an I/O error TerminaError ends the session, and this method returns normally. The
      // caller then goes on with whatever Buf holds until the loop test sees FinEjec false.
      try
      { while(nb>0)
        { bl=EntSocket.read(Buf,bi,nb);
          if (bl==-1) throw new EOFException();
          bi+=bl;
          nb-=bl; 
     	}
        return;
      }
      catch (IOException errs)
      { TerminaError(errs);}
    }

//  Entrada:
//         int op  : tipo de entrada  1(1), 2(2), 3(1)-1, 4(2)-1
//
//  Salida
//         int     : valor leido
//
//  Ejecucion: Leer buffer de entrada de la red
//



//  En otros casos ret es 0 por defecto

	private int LeerRed(int Op)
    { int ret=0; 
      try
      { switch (Op)
        { case 1: ret=LeerByte(); break; 
          // Op 2 reads two bytes as base-100 digits: 3 and 7 give 307.
          case 2: ret=LeerByte()*100+LeerByte(); break;
          // Ops 3 and 4 subtract 1, so a byte of 1 means area 0.
          case 3: ret=LeerByte()-1; break;
          case 4: ret=(LeerByte()*100+LeerByte())-1; break;
		  default: break;
        }
      }
      catch (IOException errs) 
      { TerminaError(errs); }
      // An I/O error or an unknown Op gives 0.
      return ret; 
    }

//  Un byte de la red: el fin de la conexion es error de comunicacion

	private int LeerByte() throws IOException
    { int b=EntSocket.read();
      if (b==-1) throw new EOFException();
      return b;
    }

//-----------------------------------  ESCRIBIR EN RED  --------------------------------------------

//  Entrada:
//
//  La salida tiene en cualquier caso el 0 en la parte baja
//         int op  : tipo de salida 1 0, 2 0 0
//
//  Salida: null
//
//  Ejecucion: Escribir en buffer de salida de la red 0 o 00
//
	
	private void EscribirRed(int op)
    { byte[] Buf=new byte[2];
      Buf[0]=0;
      Buf[1]=0;
      try   
      { if (op==1) SalSocket.write(Buf,0,1);
        if (op==2) SalSocket.write(Buf,0,2);
      }
      catch (IOException errs) 
      { TerminaError(errs); }
    }


//--------------------------------- TERMINA EN ERROR ------------------------------------------------

//  Entrada:
//         IOException errs  : error que provoco el despliegue
//  Sale:       null
//
//     Efecto colateral:
//  Despliega mensaje con error y termina aplicativo
//
//

	private void TerminaError(IOException errs)
    { if(ParmSis.SacarIdioma()) ErrCom1="No se puede comunicar con HOST";
      else ErrCom1="Read/Write error from/to HOST";
      // The fatal dialog appears and the screen closes; in application mode the process exits,
      // while in applet mode only the loop stops.
      ErrCom2=errs.toString();
      DespErr(1,ErrCom1,ErrCom2);
      PAN.FinPantalla();
      FinEjec=false;
	  if (!EsApplet) System.exit(0);
    }

//  Entrada:
//         byte[] Inf  : buffer de entrada
//         int Pos      : posicion del byte con los 4 caracteres
//
//  Salida
//         int       : numero leido
//
//  Ejecucion: Transformar 4 bytes en un entero
//
	
	private int PasaInt(byte[] Inf, int Pos)
    { return Inf[Pos]*1000000+Inf[Pos+1]*10000+Inf[Pos+2]*100+Inf[Pos+3]; }


//-----------------------------------  LEER PANTALLA  -----------------------------------------------

//  Entrada:
//         int reng    : Renglon
//         int col     : Columna
//         int lon     : Longitud
//         boolean ast : Indicador ast
//         boolean noe : Indicador noe
//
//  Salida: String con la forma y las carac. que se contienen en el campo
//
//---------------------------------------------------------------------------------------------------

	private String LeerPantalla(int reng, int col, int lon, boolean ast, boolean noe)				
    { PB.IniLeerPBase(reng,col,lon,ast,noe);
	  // Starts the field read on the base panel and blocks in EsperaP until TerLeerPBase returns
	  // false.
	  EsperaP();
	  return (PB.PasaLeerPBase());
    }

//---------------------------  ESPERA PANTALLA  ----------------------------

//  Entrada:
//           null
//
//  Salida
//           null
//
//  Rutina para esperar la pantalla.  Revisa cada segundo si termino la
// operacion pendiente.  Si han pasado 30 segundos avisa con el protocolo al
// servidor.
//-----------------------------------------------------------------

	private void EsperaP()
    { int seg=0;

      // Polls once per second. Periods are counted from EsperaTiempo, so a late wake-up counts as
      // more than one. After more than 30 periods one zero byte is sent and the count restarts.
      while(PB.TerLeerPBase())
      { seg+=EsperaTiempo(1000); 
        if (seg>30)
        { EscribirRed(1); 
          seg=0; 
   		}
      }
    }

//---------------------------  ESPERA P  ----------------------------
//
//  Entrada:   int i: Segundos de espera
//
//  Salida:    null
//
//  Rutina para esperar i segundos
//--------------------------------------------------------------------

	private void EsperaP(int i)										// Esperar i seg
    { 
		// A plain pause with no pings, however long it lasts.
		EsperaTiempo(i*1000); 
    }

//-----------------------------------  ESPERA TIEMPO  -----------------------------------------------

//  Entrada:  int t   : milisegundos a esperar el hilo llamador
//  Salida:   int seg : numero de periodos t que demora la operacion (minimo 1)
//---------------------------------------------------------------------------------------------------

	public int EsperaTiempo(int t)
    { long TiempoInicio,TiempoFinal;
      int dif,seg=1;
      // Sleeps t milliseconds and returns how many whole periods actually passed, at least 1. t
      // must be positive because the elapsed time is divided by it. With t 1000 and a sleep of
      // 2500 ms it returns 2. An interrupt ends the sleep early and is ignored.
      TiempoInicio=System.currentTimeMillis();
      try
      { Thread.sleep(t); 
      }
      catch (InterruptedException e)
      { }
      TiempoFinal=System.currentTimeMillis(); 
      dif=(int)((TiempoFinal-TiempoInicio)/t);
      if(dif>1) seg=dif; 
      return seg; 
    }

//---------------------------  ESPERA LECTURA  ----------------------------

//  Entrada:   int na:  Numero de area a leer

//  Salida    null
//
//  Rutina para esperar el final de la lectura.  Revisa cada 0.7 segundos si
// termino la operacion pendiente.  Tras 45 revisiones avisa con el
// protocolo al servidor.
//-----------------------------------------------------------------

	private void EsperaLec(int na)
    { int seg=0;
      // Polls every 700 ms. The count grows by periods, not seconds, so the two-byte ping goes out
      // after 46 periods, about 32 seconds.
      while(PAN.LecturaTerm(na))
      { seg+=EsperaTiempo(700);
        if (seg>45) 
	    { EscribirRed(2); 
          seg=0;
        }
      }
    }

//---------------------------  ESPERA CONFIRMACION  ----------------------------

//  Entrada:   int na:  Numero de area a confirmar

//  Salida    Ninguna
//
//  Rutina para esperar una confirmacion.  Revisa cada segundo si
// termino la operacion pendiente.  Si han pasado 30 segundos avisa con el
// protocolo al servidor.
//-----------------------------------------------------------------

	private void EsperaCon(int na)
    { int seg=0;
      // Same rhythm as EsperaP, but it waits on the confirmation of area na.
      while(PAN.ConfirmarTerm(na))
      { seg+=EsperaTiempo(1000);
        if (seg>30) 
        { EscribirRed(1);
          seg=0;
        }
      }
    }

//---------------------------  ESPERA PAGINA  ----------------------------

//  Entrada:   int na:  Numero de area de pagina

//  Salida    Ninguna
//
//  Rutina para esperar el final del area de pagina.  Revisa cada un decimo de
// segundo si termino la operacion pendiente.  Si han pasado 30 segundos avisa
// con el protocolo al servidor.
//-----------------------------------------------------------------

	private void EsperaPag(int na)
    { int seg=0;
      // Polls every 100 ms; the count passes 300 after about 30 seconds, and then one zero byte is
      // sent.
      while(PAN.PaginaTerm(na))
      { seg+=EsperaTiempo(100);
        if(seg>300) 
        { EscribirRed(1);
          seg=0;
        } 
      }
    }

//---------------------------  ESPERA DESPLEGAR  ----------------------------

//  Entrada:   null

//  Salida     null
//
//  Rutina para esperar al terminar el desplegar.  Revisa cada segundo si
// termino el desplegar.  Si han pasado 30 segundos avisa con el
// protocolo al servidor.
//-----------------------------------------------------------------

	private void EsperaDsp()
    { int seg=0;
      // Waits until the display window reports that it has finished.
      while(!DSP.Termina())
      { seg+=EsperaTiempo(1000);
        if(seg>30) 
        { EscribirRed(1);
          seg=0;
        }
      }
    }


//---------------------------  ESPERA LMI  ----------------------------

//  Entrada:   null

//  Salida     null
//
//  Rutina para esperar al terminar la imagen LMI.  Revisa cada segundo si
// termino. Si han pasado 30 segundos avisa con el protocolo al servidor.
//-----------------------------------------------------------------

	private void EsperaLMI()
    { int seg=0;
      // Waits until the screen reports that the image work has ended.
      while(!PAN.TerminoLMI())
      { seg+=EsperaTiempo(1000);
        if(seg>30)
        { EscribirRed(1);
          seg=0;
        }
      }
    }

//---------------------------  ESPERA CAS  ----------------------------

//  Entrada:   null

//  Salida     null
//
//  Rutina para esperar al terminar el CAS.  Revisa cada segundo si termino el
// CAS. Si han pasado 30 segundos avisa con el protocolo al servidor.
//-----------------------------------------------------------------

	private void EsperaCAS()
    { int seg=0;
      // Waits until the Cas has a result ready.
      while(!CAS.HayExpCAS())
      { seg+=EsperaTiempo(1000);
        if(seg>30) 
        { EscribirRed(1);
          seg=0;
        }
      }
    }

//----------------------------  CONVIERTE B  -------------------------------------------------------

//  Entrada:
//         byte B    : Byte original (-128..127)
//  Salida
//         int       : Valor positivo del byte (0..255)
//
//---------------------------------------------------------------------------------------------------


    public static int ConvB(byte B)
    { int res;

      // Maps -1 to 255 and 127 to 127.
      if(B>=0) res=B;
      else res=256+B;

      return res;
    }

//------------------------------------------  CONV I  ----------------------------------------------

//  Entrada:
//         int val    : Valor original (0..255)
//
//  Salida
//         byte       : Valor negativo del byte (-128..127)
//
//---------------------------------------------------------------------------------------------------

    public static byte  ConvI(int val)
    { byte res;

      // Maps 200 to -56 and 100 to 100.
      if(val>127) res=(byte)(val-256);
      else res=(byte)val;

      return res;
    }


//-----------------------------------  DESP ERROR  ---------------------------------------------------------

//  Entrada:
//         int Tipo [1=fatal, 2=decisiva, 3=avisos]
//         String Let1, Let2   : dos frases con el mensaje de error
//
//  Salida
//         int 2=si decisivo, 1=no decisivo, 0=aviso
	//  Ejecucion: Despliega un mensaje de error, solo pone posibilidades si/no
//
//---------------------------------------------------------------------------------------------------

    public int  DespErr(int Tipo, String Let1, String Let2)
    { String Let[];
      int lon,i;
      String Titulo;

	  // Non-fatal messages are shown in lower case.
	  if(Tipo!=1) {Let1=Let1.toLowerCase(); Let2=Let2.toLowerCase();}

      lon=Let2.length();
      // A second phrase of 50 or more characters is split near its middle. The search starts at
      // half its length and moves to the first space at most 10 characters further on; for 60
      // characters it searches from 30 up to 40.
      if(lon>=50)								// Dividir en dos lineas
      { if(Tipo==2) Let=new String[4];
	    else        Let=new String[3];
	    Let[0]=Let1;
	    i=lon/2;
	    while(Let2.charAt(i)!=' ' && i<lon/2+10) i++;
	    Let[1]=Let2.substring(0,i);
	    Let[2]=Let2.substring(i);
	    // Yes/no dialogs get a fixed Spanish prompt as their last line, whatever the language
	    // setting.
	    if(Tipo==2) Let[3]="Se cancela el diagnostico SI/NO:";
      }
      else
      { if(Tipo==2) Let=new String[3];
	    else        Let=new String[2];
	    Let[0]=Let1;
	    Let[1]=Let2;
	    if(Tipo==2) Let[2]="Se cancela el diagnostico SI/NO:";
      }
      // Types 1 and 3 show an error dialog and return 0, and type 2 asks yes or no.
      switch(Tipo)
      { case 1:
	  	case 3:   if(ParmSis.SacarIdioma()) Titulo="Error Cancelacion";
  		    	  else Titulo="Cancelation error";
                  JOptionPane.showMessageDialog(PAN,Let,Titulo,JOptionPane.ERROR_MESSAGE);
	      		  break;
        case 2:   if(ParmSis.SacarIdioma()) Titulo="Error informativo";
  			      else Titulo="Informative error";
			      i=JOptionPane.showConfirmDialog(PAN,Let,Titulo,JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE);
			      // A dialog closed without yes or no falls through to 0.
			      if(i==JOptionPane.YES_OPTION) return 2;		// Si
          	  	  if(i==JOptionPane.NO_OPTION) return 1 ;		// No
		 	      break;
		  default:	break;
      }

      return 0;
    }


//-------------------------  HILO DE DETECCION DE EVENTOS  --------------------------------

	class EspEvento extends Thread
  { boolean EventoActivo;

    /**
     * A Thread can be started only once, so callers create a new EspEvento for each operation and
     * call inicio before fin.
     */
    public EspEvento() {}

//--------------------------  INICIO -----------------------------

//    Entrada:  null
//    Salida:   null
//
//    Efecto colateral: Se pone en curso el evento
//
//-----------------------------------------------------------------

    public void inicio()
    {
      // The flag is set before start, so run does not leave its loop at once.
      EventoActivo=true;
      start();
    }

//-----------------------------  FIN -----------------------------
//  Entrada:  null
//  Salida:   null
//
//  Efecto colateral: Terminar el hilo de servicio
//
//-----------------------------------------------------------------

    public void fin()
    { EventoActivo=false;
      // interrupt cuts the current sleep short (EsperaTiempo ignores it), so join does not wait
      // out the rest of the second.
      interrupt();
      try
      { join(); }
      catch (InterruptedException e) { }
    }

//------------------------------  RUN  ------------------------------
//
//  Entrada:  null
//  Salida:   null
//
//  Efecto colateral: Espera despejada el evento, solo termina si
// cambia EventoActivo a falso.
//
//--------------------------------------------------------------------

    public void run()
    { int seg=0;

      // Same once-per-second rhythm as EsperaP, sending one zero byte after more than 30 counted
      // periods. These writes go to the same SalSocket that the main thread uses.
      while(EventoActivo==true)
      { seg+=EsperaTiempo(1000);
        if (seg>30)
        { EscribirRed(1);
          seg=0;
        }
      }
    }
  }// fin de la clase evento especial


//-----------------------------------  MAIN  -----------------------------------------------------

//  Cuando se llama como aplicativo, el primer argumento es el host (opcionalmente
// host:puerto); todos los argumentos se pasan a ParmSis.
//
//-----------------------------------------------------------------------------------------------

    public static void main(String[] args)
    { int i;
      String Pars[];
	  Sisinf CP;

	  // Without arguments the program prints a message and exits with status 1.
	  if(args==null || args.length==0)
	  { System.out.println("Faltan argumentos/NO arguments");
		System.exit(1);
	  }

	  // The array gets at least two entries: with the single argument "srv:1500", Pars is
	  // {"srv:1500", null}.
	  if(args.length<2) i=2;
	  else              i=args.length;

	  Pars=new String[i];
	  for(i=0; i<args.length; i++) Pars[i]=args[i];

	  // Runs the applet life cycle by hand: construct, which also splits host and port, then init
	  // to connect, then start to launch the protocol thread.
	  CP=new Sisinf(Pars);
	  CP.init();
	  CP.start();
    }

}//fin de la clase Sisinf
