import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

/**
 *  Cuadro de selección 
 */

class VSSel extends VS {      
	private static final long serialVersionUID = 1L;
	// *** Variables ***
	private int      ApCsP =-1;  // CS inicial
	private int      ApCsM =-1;  // CS para seleccionar con el ratón
	private int      ApCsU =-1;  // CS final 
	private int      ApCsS =-1;  // CS seleccionado
	private int      ApCsE =-1;  // CS válido al final
	private int      TNOP  = 0;  // Var. para acumular No.de OPas que pasen
	private boolean  UsarCuadro=false;  // Indicador para usar el cuadro de selección

	// Los métodos siguientes se gen. en la sup. y no se utilizan
	public void         Flecha(int op) { }
	public void         ManejoCaret(int Op) {}
	public void         CambioTA() {}
	
	// *** Constructor ***
	public VSSel(byte[] Inf) {
		// Area is available only after super(Inf). When colours 3/4 equal 5/6 the selected and
		// unselected labels look alike, so paintComponent draws a mark instead.
		super(Inf);
		// Define si se va a usar el cuadro
		if( Area.Color[3] == Area.Color[5] && Area.Color[4] == Area.Color[6] )
			UsarCuadro = true;
		// Cons. del listener mouse
		addMouseListener(new SelMouseEv());
		//  Cons. del listener mouse motion
		addMouseMotionListener(new SelMouseEvM());
	}
	
	
	// *************************************************************************
	// ***                            PINTAR                                 ***
	// *************************************************************************
	
	// Metodo de mantener (PAINT)
	public void paintComponent(Graphics g) {	                    
	    // Revisar que ya se haya revisado el area
		if(!Area.Revisada) return;
		int x0, y0, i;
		// Fijo el tipo de letra al del sistema
		g.setFont(Pantalla.FontPS);    	    	
		// Rutina pintar inicial para escribir en todo el area
		super.PintaI(g);		
		// Se revisa si el cuadro se usa para poner la flecha
		if( UsarCuadro ) {						    		  
			// Se pinta el componente
			for(i=0; i< Area.Campo.length; i++) {
				// Procesar solo el CS seleccionado
				if(Area.Campo[i].Tipo != 4 || i != ApCsS) continue;
				// Que se usara el color destacado
				g.setColor( Pantalla.TColorDes[Area.Color[2]]);
				// Se toman en una var. las coord. X,Y a Muestro mapa
				x0 = MuX(Area.Campo[i].C);
				// This draws a V mark two pixels thick. With SAvanceX 8 and SAvanceY 16 it runs
				// from (x0, y0+12) down to (x0+4, y0+16), then up to (x0+8, y0+8).
				y0 = MuY(Area.Campo[i].R);
				// Se saca la línea del lado izq.  
				g.drawLine(x0, y0+SAvanceY-SAvanceX/2,
				           x0+SAvanceX/2, y0+SAvanceY);	
			    g.drawLine(x0, y0+SAvanceY-SAvanceX/2-1,
		                   x0+SAvanceX/2, y0+SAvanceY-1);	
		        // Se saca la línea del lado der. 
		        g.drawLine(x0+SAvanceX/2, y0+SAvanceY,
		       		       x0+SAvanceX, y0+SAvanceY-SAvanceX);
		        g.drawLine(x0+SAvanceX/2, y0+SAvanceY-1,
		       		       x0+SAvanceX, y0+SAvanceY-SAvanceX-1);
			}
		}
		// Procesar las info. y los iconos de los campos de salida 
		boolean PonerSel = false;	
		for(i=0; i< Area.Campo.length; i++) {
			// Se define el color de los campos
			if( Area.Campo[i].Tipo == 4) {
				// Each type-4 field decides how the type-5 labels after it are coloured, until the
				// next type-4 field.
				PonerSel = false;
				if( i == ApCsS )
					PonerSel = true;
			}			
			if(Area.Campo[i].Tipo != 5) continue;
			// Proceso de Campo Alfa.
		    if(Area.Campo[i].InfA.length() <= 0) continue;
		    // Solo se ponen los títulos si hay info
		    int ColRec, ColInf;
		    if( PonerSel ) {
		    	ColRec = Area.Color[3];
		    	ColInf = Area.Color[4];
		    }
		    else {
		    	ColRec = Area.Color[5];
		    	ColInf = Area.Color[6];
		    }
		    // Se prepara el rotulo con los ty. de car. de la info. a escribir
		    AttributedString AS1 = new AttributedString(Area.Campo[i].InfA);
		    AS1.addAttribute(TextAttribute.FONT, Pantalla.FontPS);
			// Se carga el color de información	  
		    AS1.addAttribute(TextAttribute.FOREGROUND, Pantalla.TColorDes[ColInf]);
		    // Tomar en cuenta si el color del fondo es diferente a la de la pant.
		    if(Area.Color[0] != ColRec)
		    	AS1.addAttribute(TextAttribute.BACKGROUND, Pantalla.TColorDes[ColRec]);
		    if( Area.Tipo == 3 ) {
		    	int pos = Area.Campo[i].PosCS;
		    	// PosCS is 1-based. Values outside the text draw no underline.
		    	if( pos  >= 1 && pos <= Area.Campo[i].InfA.length() )
		    		// Marca el caracter en el campo de texto que corresponde
		    		AS1.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, pos-1, pos);
  		    } 
		    // Se mantiene el ras de piso para los rótulos de formatería
		    Graphics2D g2d = (Graphics2D) g;
		    g2d.drawString(AS1.getIterator(), MuX(Area.Campo[i].C), 
		                   MuY(Area.Campo[i].R)+Pantalla.DesfB);	
	    }
		// Se invoca al paint de la sup. para que mantenga las cajas de texto y link
		super.PintaF(g);
	}
	
	// Metodo cancelar la información de todos los Campos susceptibles
	public void BorrarCampos() {
		// Se buscan los campos candidatos
		for(int i=0; i< Area.Campo.length; i++) {
			// Se borran todos los campos de enunciado (Tipo=5)
			if(Area.Campo[i].Tipo == 5) {
				Area.Campo[i].InfA    = new String();
				Area.Campo[i].CXT     = 127;
			}
			// Se elimina el icono
			if(Area.Campo[i].Tipo == 6 && Area.Campo[i].ima!=null) {						
				remove(Area.Campo[i].ima);
				Area.Campo[i].ima = null;			
				// The image's use count is lowered once its component is removed.
				Area.Campo[i].imae.UsosIMAE(-1);
			}	    	   			
		}
	}
	
	// Pintar el area del mapa
	public synchronized void PintarArea() {
		// Se pone en falso el indicador de la rutina
		Escribir = false;	
		// Se repite el componente
		repaint();				
	}	
	
	// Inicio de la parte específica de lectura 
    public void InicioLectura() {
    	// -1 keeps the timer off until Lectura sets it from Area.TL.
    	Tiempo = -1;
    	// Inic. de variables
    	ApCsS   = -1;
    	// Inactivar todos los CS para NO_SEL
        for(int i=0; i < Area.Campo.length; i++) {
        	Area.Campo[i].Seleccionable = false;
        }
   }
    
   // Inicio de la lectura
   public boolean Lectura(int ind, int ncar, byte[] Inf) {
	   // Revisar si la llamada fue desde el DGA
	   int i, j, count, ApCsX = 0;
	   if(Area.Tipo == 3) {
		   // Revisar no de caracteres enviades
		   if( ncar !=6 ) return false;
	       // Bajó dede DGA; Se revisa que sean CS válidos
		   for(count=0, j=0; count<3; count++, j += 2) {
	           // Each field number arrives as two base-100 digits and is 1-based. Bytes 1,5 give
	           // 1*100+5-1 = index 104. Anything out of range or not type 4 rejects the whole
	           // line.
	           ApCsX = Inf[j]*100 + Inf[j+1] -1;
	           if( ApCsX < 0 || ApCsX >= Area.Campo.length || 
	        	   Area.Campo[ApCsX]==null || Area.Campo[ApCsX].Tipo!=4)
	        	   return false;
	           // Se toma el primer campo como referencia para seleccionar
	           if(count==0) ApCsS = ApCsX; 
	           // For this source the line carries exactly three pairs: the initial selection, then
	           // the first and the last field of the range.
	           if(count==1) ApCsP = ApCsX;
	           if(count==2) ApCsU = ApCsX;
	       }
		   // Se habilitan todos los CS de entrada
           for(count=ApCsP; count<=ApCsU; count++) 
        	   if( Area.Campo[count].Tipo == 4)
        	       Area.Campo[count].Seleccionable   = true;
	   }
	   else {
	       // *** Bajó del WCO ***
		   // Revisar no de caracteres enviades
		   if( ncar < 5 ) return false;
		   // Se revisa la bandera de manejo
		   if( Inf[0] == 1 ) UsarCuadro = true;
		   // Número de campos enviados en la lín.
	       int tc = (ncar-1)/2;
	       // Se inicializa ApCsU 
	       ApCsU = -1;
	       // Se revisan todos los CS pasados
	       for(i=0, j=1; i < tc; i++, j += 2) {
               // This uses the same two-byte encoding, starting after the flag byte in Inf[0].
               // ncar 5 gives tc = 2 pairs. ApCsP is the second pair, not the lowest, while ApCsU
               // is the highest index seen.
               ApCsX = Inf[j]*100 + Inf[j+1] -1;
               if( ApCsX < 0 || ApCsX >= Area.Campo.length || 
            	   Area.Campo[ApCsX]==null || Area.Campo[ApCsX].Tipo!=4)
            	   return false;                   
               // Se toma el primer campo como referencia para seleccionar
               if(i==0) ApCsS = ApCsX; 
               if(i==1) ApCsP = ApCsX;
               if(ApCsX > ApCsU) ApCsU = ApCsX;
               Area.Campo[ApCsX].Seleccionable   = true;
	       }
	   }
	   // Se inicializa el tiempo
	   if(Area.TL > 0) Tiempo = Area.TL;
	   // Reconstruir el cursor
	   VSact       = this;
	   requestFocus();
	   // Se activan todos los recursos para VSSel
	   IndTFT      = 0;
	   TNOP        = 0;
	   PintarArea();
	   
	   // Se buscan todos los campos de mapas de bits para que se comience la lectura
	   for(i=0; i< Area.Campo.length; i++) {
		   // Images get the view so they can take part in the selection. FinLecSel ends this in
		   // ProcesarLectura.
		   if(Area.Campo[i].Tipo == 6 && Area.Campo[i].ima!=null)
			   Area.Campo[i].ima.InicioLecSel(this);
	   }
	   
	   // Se invoca ProcesarLectura para que continúe
	   ProcesarLectura(true);
	   
	   return true;
   }

   // *************************************************************************
   // ***                            LECTURA                                ***
   // *************************************************************************        
   
   // Recibe una instrucción y la procesa, también procesa el buffer de LMTE
   public synchronized void ProcesarLectura(boolean IndOp) {
	   int i;
	   int ApCsX;
	   // The entry selection is kept so the area is repainted only when the selection actually
	   // moved.
	   int ApCsI = ApCsS;
	   // Si IndOp es false y HayLec es false Sale
	   if(IndOp== false && HayLec == false) return ; 
	   // Se mantiene HayLec para lectura en true para indicar que ya hubo más de una pasada
	   if(IndOp) HayLec = true;
	   // Se revisa el buffer para leer otros caracteres
	   while (ApInfS < ApInfE) {
		   // Si ya se recibió un carácter válido, reinicializar el Tiempo
		   if(Area.TL > 0) Tiempo = Area.TL;
		   int  IndFC=0;
		   switch(InfLec[ApInfS]) {
		     case 16:  // ^P
		    	 IndFC = 7;
		    	 break;
		     case 18:  // ^R End
		    	 IndFC = 4;
		    	 break;
		     case 15:  // IncFT
		    	 IndTFT = -1;
		    	 break;
		     case 10:  // Enter
		    	 IndFC = 8;
		    	 break;
		     default:
		    	 if(InfLec[ApInfS] >= 1 && InfLec[ApInfS] <= 6) {
		    		 // Se procesaron todas las FTechas y EU
		    		 IndFC = InfLec[ApInfS];
		    		 break;
		    	 }
		     // Se procesan todas las Teclas de Función	 	    
		     if(InfLec[ApInfS] >= 21 && InfLec[ApInfS] <= 29) {
		    	 i = InfLec[ApInfS]-21;             		    	 
		    	 // Revisar el bit que corresponde
		    	 if( (Area.BitsTF & (1<<i)) != 0 ) {
		        	IndTFT = InfLec[ApInfS]-20;
		        	// Revisar si es F9=Enter
		        	if( IndTFT== 9 ) {                   		 
			           IndFC = 8;
			           IndTFT = 0;
		        	}                   	  	    		 
		    	 }
		    	 break;
		     }
		     // Revisar si se hizo selección de un CS por el nemomico
		     if(InfLec[ApInfS] < 32) break;
		     // Se convierte el caracter a mayúsculas para trabajarlo
		     char CarTec = InfLec[ApInfS];
		     // Valor real (Mays)
		     if(CarTec >= 97 && CarTec <= 122)
		    	 CarTec = (char) (CarTec-32);                   		   
	         // Buscar en los CS válidos
		     for(ApCsX=ApCsP; ApCsX<=ApCsU; ApCsX++) {
		    	 if( Area.Campo[ApCsX].Tipo != 4 || 
		    		!Area.Campo[ApCsX].Seleccionable || Area.Campo[ApCsX].CarSel != CarTec)
		    		 continue;
		         IndFC = 8;
		         ApCsS = ApCsX;
		         break;
		     }
		   }
		   // The index advances before the code acts. The loop leaves after Enter or a function
		   // key, and any later bytes stay in the buffer.
		   ApInfS++;
		   if(IndFC > 0) {
		      switch(IndFC) {
               // There is no break here, so case 8 falls through to case 7, whose body acts only
               // when IndFC is 7. TNOP becomes the 1-based position of ApCsS among the type-4
               // fields: with type-4 fields at 2, 5 and 9 and ApCsS at 5, TNOP is 2.
               case 8:  // Aplicación
            	   // Se generan un total de CS tas antes donde estaba seleccionado, de acuerdo al
            	   //   tipo de campos entonces
				   for(ApCsX=0; ApCsX <= ApCsS; ApCsX++)
					   if(Area.Campo[ApCsX].Tipo == 4) TNOP++;
               case 7:  // ^P	    	
            	   // Esto se realizaría para ambas teclas, pero lo hice por aparte para identificarlas
            	   if(IndFC==7 && ApCsM >= 0) ApCsS = ApCsM;
		    	   break;
               //-------------- Movimientos definitivos: cursor debe pasar de Sección
               case 1:  // Fecha 
   	    		   ApCsS = ApCsP;
   	    		   break;
               case 2:  // Otra
         		   ApCsS = ApCsU;
		    	   break;
               //-------------- Movimientos operantes en la misma área
               case 3:  // Arriba o IZQ.
            	   // The range wraps: moving up from the first field goes to the last.
            	   if(ApCsS==ApCsP) {
            	       ApCsS = ApCsU;
            		   break;
            	   }
            	   // Busco hacia arriba el primer CS válido
            	   for(ApCsX=ApCsS-1; ApCsX>=ApCsP; ApCsX--)
            		   if(Area.Campo[ApCsX].Tipo == 4 && 
            			  Area.Campo[ApCsX].Seleccionable) {
            			   ApCsS = ApCsX;
            			   break;
            	   }           			   
            	   break;             	   
               case 4:  // Abajo o DER.
            	   // Moving down from the last field wraps to the first.
            	   if(ApCsS==ApCsU) {
            		   ApCsS = ApCsP;
            		   break;
            	   }
            	   // Busco hacia abajo el primer CS válido
   	    		   for(ApCsX=ApCsS+1; ApCsX<=ApCsU; ApCsX++)
   	    			   if(Area.Campo[ApCsX].Tipo == 4 && 
   	    				  Area.Campo[ApCsX].Seleccionable) {
   	    				   ApCsS = ApCsX;
   	    			       break;
   	    		   }
            	   break;
               case 5:  // Fnc A
            	   i = 0;
            	   // Guarda la col del CS se debe ir
 	    		   int ColB = Area.Campo[ApCsS].C;
            	   // Variable para indicar que se tiene que buscar otro CS
            	   boolean BuscarOtro = true;
            	   // This scans upward with at most one wrap from ApCsP to ApCsU, looking for a
            	   // selectable type-4 field in the same column C. If ApCsS itself qualifies, the
            	   // scan ends on it at the latest and the selection stays put. The second wrap
            	   // stops the loop otherwise.
            	   for(ApCsX=ApCsS; BuscarOtro; ) {
            		   ApCsX--;
            		   if(ApCsX < ApCsP) {
            			   if(i > 0) break;
            			   ApCsX = ApCsU;
            			   i++;
            		   }
            		   // Se ha detectado un CS de arriba.
            		   if( Area.Campo[ApCsX].Tipo == 4 && Area.Campo[ApCsX].Seleccionable) {
            			   // Si el CS está en "la misma" columna, salir
           		           if(Area.Campo[ApCsX].C == ColB) {
           			           BuscarOtro = false; // ya no intentar salir
           		           }
	            	   }
            	   }
            	   // Se mantiene el ApCs cuando no se encontró un CS nuevo
            	   if(BuscarOtro  == false) ApCsS = ApCsX;
		    	   break;
               case 6:  // Fnc B
				   i = 0;
				   // Guarda la col del CS se debe ir
				   ColB = Area.Campo[ApCsS].C;
				   // Variable para indicar que se tiene que buscar otro CS
				   BuscarOtro = true;
				   // This is the mirror of case 5: it scans downward and wraps once from ApCsU to
				   // ApCsP.
				   for(ApCsX=ApCsS; BuscarOtro; ) {
					   ApCsX++;
					   if(ApCsX > ApCsU) {
						   if(i > 0) break;
						   ApCsX = ApCsP;
						   i++;
					   }
					   // Se ha detectado un CS de abajo.
					   if( Area.Campo[ApCsX].Tipo == 4 && Area.Campo[ApCsX].Seleccionable) {
						   // Si el CS está en "la misma" columna, salir
						   if(Area.Campo[ApCsX].C == ColB) {
							   BuscarOtro = false; // ya no intentar salir
						   }
					   }
				   }
				   // Se mantiene el ApCs cuando no se encontró un CS nuevo
				   if(BuscarOtro  == false) ApCsS = ApCsX;
				   break;
		      }	    	  
		   } 
		   // Si se cumplio una función Salir
		   if(IndTFT != 0 || TNOP != 0) break;
	   }	   
	   // De acuerdo al valor leído, se mueve el cursor
	   // IndTFT=0 si fue enter
	   if(ApCsI != ApCsS) PintarArea();   
	   if(IndTFT != 0 || TNOP != 0) {
		   // Code 15 left IndTFT at -1, which is reported as 20-(-1) = 21. Function keys are
		   // reported as 1 to 8.
		   if(IndTFT < 0) IndTFT = 20-IndTFT;
	       HayLec    = false;
	   	   VSact     = null; 
	   	   Tiempo    = -1;
	   	   // ApCsS is cleared below, so the final choice is kept in ApCsE for PasaLectura.
	   	   ApCsE = ApCsS;
	   	   ApCsI = -1;
	   	   ApCsS = -1;
	       // Iprimir el cursor por default
	   	   setCursor(Pantalla.TipoCursor[0]);
	       PintarArea();
	       
	       // Se terminan de procesar si existen mapas de bits
	       for(i=0; i< Area.Campo.length; i++) {
	    	   if(Area.Campo[i].Tipo == 6 && Area.Campo[i].ima!=null)
	    		   Area.Campo[i].ima.FinLecSel();
	       }
	   }	   
   }
   
   // Pasar los caracteres especiales para todas las VS
   public int PasaLectura(byte[] Buf) {
	   // Se antepone 0 por selección de VS
	   Buf[0] = 0;
	   Buf[1] = 7;
	   Buf[2] = (byte)IndTFT;
	   Buf[3] = (byte)(TNOP  / 100);
	   Buf[4] = (byte)(TNOP  % 100);
	   // ApCsE goes back to 1-based and is split the way Lectura reads it: index 104 is sent as
	   // 1,5. Each quotient must stay below 128 to fit in a signed byte.
	   Buf[5] = (byte)((ApCsE+1) / 100);
	   Buf[6] = (byte)((ApCsE+1) % 100);	   
	   return 7; 
   }   

   // Hubo movimiento del ratón en el componente
   public void VSSelMouse(int Op, int x, int y) {
	   int j;
	   // Coordenadas que toma como base el mapa de memoria
	   int X  = x;
	   int Y  = y;
	   // Procesar el movimiento del ratón
	   if(Op == 1) {
		   // Revisar si ya se terminó la lectura para irse
		   if( HayLec == false ) return;
		   // Se cambió el cursor: Determinar el CS por donde pasó
		   for(int i = ApCsP; i<= ApCsU; i++) {
               if(Area.Campo[i].Tipo != 4 || !Area.Campo[i].Seleccionable) continue;
               // Un CS seleccionable fue seleccionado, determinar a que campos pertenecen
               ApCsM = i;
               // Recorrer todos los campos de salida para identificar un enunciado o mapa de bits
			   for(j=i+1; 
			      j<Area.Campo.length && (Area.Campo[j].Tipo == 5 || Area.Campo[j].Tipo == 6) ; j++) {
		           // Recalcula en coordenadas de memoria
				   X  = x;
				   Y  = y;
		           // Cols y Rows del Campo de SALIDA, están dados en coordenadas de Memoria
		           // Se toman en una var. las coord. X,Y
		           X -= MuX(Area.Campo[j].C);
		           Y -= MuY(Area.Campo[j].R);
			       // Determinar si se cumple la condición
			       if( X >= 0 && Y >= 0 && X<=MuX(Area.Campo[j].TC) && 
			    	   Y <=MuY(Area.Campo[j].TR)) {
			    	   			
			    	  // Se puso el cursor donde va una flecha
			    	   setCursor(Pantalla.TipoCursor[2]);
			    	   // Se pone la info correspondiente al Inidcador de Aln.
			    	   PonerInf(16);
			    	   return ;
			       }
			   }
		   }
		   // Si no se regreso antes, el cursor es el normal
		   // Iprimir el cursor por default
		   setCursor(Pantalla.TipoCursor[0]);
	   }
	   else if(Op == 2) {
		   // Salida del Componente, se restablecen los valores
		   // Iprimir el cursor por default
		   setCursor(Pantalla.TipoCursor[0]);
	   }
		else if(Op == 3) {  // Se presiono el botón izquierdo y se envia el
		    // equivalente sin movimiento 8
		    // Revisar si ya se terminó la lectura para irse
			if( HayLec == false) return;
	   		// Se excluye la opción de fecha
	   		for(j=ApCsS+1; j < Area.Campo.length 
	   		                && (Area.Campo[j].Tipo == 5 || Area.Campo[j].Tipo == 6); j++) {
			    // Recalcula en coordenadas de memoria
	            X  = x;
			    Y  = y;
	   		    // Cols y Rows del Campo de SALIDA, están dados en coordenadas de Memoria
	   		    // Se toman en una var. las coord. X,Y
  	   		    X -= MuX(Area.Campo[j].C);
  	   		    Y -= MuY(Area.Campo[j].R);
  	   		    // Determinar si se cumple la condición
  	   		    if(X >= 0 && Y >= 0 && X<=MuX(Area.Campo[j].TC) && 
  	   		    	Y <=MuY(Area.Campo[j].TR)) {
  	   		    	// Se pone el reconocimiento de pasar a presionar Enter
  	   		    	// Iprimir el cursor por default
  	   		    	setCursor(Pantalla.TipoCursor[0]);
  	   		    	// Se pone enter, se coloca que regrese el ApCs
  	   		    	PonerInf(10);
	   			    break;
	   		    }
	        }
	    }
   }      

	// Manejar al ratón excepto cuando entra al componente			
	class SelMouseEvM extends MouseMotionAdapter {
						
		public void mouseMoved(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			VSSelMouse(1, x, y);			
		}
	}
	
	// Manejar salidas del componente y clics
	class SelMouseEv extends MouseAdapter {
				
   	    public void mouseExited(MouseEvent e) {
   	    	VSSelMouse(2, 0, 0);
   	    }   	    
   	    public void mouseClicked(MouseEvent e) {
   	         // Only the left button selects.
   	         if ( e.getButton() != MouseEvent.BUTTON1 ) return;
   	    	 // Se toma u normaliza antes de ver donde se puso
   	    	requestFocus();
   	    	int x = e.getX();
			int y = e.getY();			
   	    	VSSelMouse(3, x, y);
   	    }   	      
	}    
}
