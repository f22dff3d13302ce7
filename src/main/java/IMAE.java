class IMAE
   {
   // Imagen de archivo de estructura
   private byte[] InfIma;        // Informacion de la imagen
   
   // Puntero de tamaño y su uso
   private int LonIma;           // Longitud de la imagen de estructura
   /**
    * UsosIMAE adds inc, which may be negative, and returns the new count.
    */
   private int Usos;             // Numero de usos de esta imagen
   
   // Modificada no permite un nuevo archivo
   private boolean SiMod;        // Cuando se puede cambiar mas no crear
   
   // Construccion que se pide
   public IMAE(int LonIma,byte[] InfIma)
      {
      this.LonIma=LonIma;  // longitud total de la imagen generada
      this.InfIma=InfIma;  // imagen alocada con los datos
      Usos=0;              // cero al iniciar la imagen
      SiMod=true;          // Puede ser modificada
      }
   
   // Devuelve la longitud de la imagen de estructura
   int LonIMAE(){return LonIma;}
   
   // da la imagen de estructura
   byte[] InfIMAE(){return InfIma;}

   // Si puede modificar la imagen de estructura
   boolean ModIMAE(){return SiMod;}
   
   // Manejo del numero de usos de la imagen
   int UsosIMAE(int inc){Usos=Usos+inc;return Usos;}

   // Revisa la integridad de la imagen de estructura
   public byte RevisarIMAE()
      {
      final int MAXNUMMAR=10000;
   
      // las dos primeras posiciones deben valer 1
      if(InfIma[0]!=1||InfIma[1]!=1) return 50;
    
      // verificar la longitud de este string
      int lon=InfIma[2]*1000000+InfIma[3]*10000
			+InfIma[4]*100+InfIma[5];
      // The header length is four base-100 digit bytes, so 0,1,2,3 gives 10203; an image one byte
      // longer than that is also accepted, and LonIma then shrinks to the header value, which
      // bounds the loop.
      if(lon!=LonIma&&(lon+1)!=LonIma) return 3;
      LonIma=lon;
      
      // Numero de caracteres de espacio en X        
      Sisinf.nisx=InfIma[6];
      
      // Vector de numeros de marca validos
      boolean[] ValMarca=new boolean[MAXNUMMAR];
      for(int i=1;i<MAXNUMMAR;i++)ValMarca[i]=false;
      
      // Definicion de variables locales
      int ApI=10;             // Apuntador de lectura de la imagen
      int imabase=0;          // opcion de uso de geometria
                              // 0:sin definir
                              // 1:con base de coordenadas
                              // 2:con base de tamaño
                              // 3:con base de sierras
      boolean OpPM=false;     // Hubo definicion de previo a marca en X
      int numser=0;           // numero de series
      int totdat=0;           // total de datos completos de la serie
      int totdat1=0;          // total de datos completos de la serie1
      int tipo=0;            // tipo de grafica en SucXXX
      
      // Comprobaciones sobre el encabezado
      switch(InfIma[ApI])
         {
         // ApI is not advanced here, so the loop reads this first operation again.
         case 10:
         case 50:
         case 18:
         case 20: break;
         default: return 70;
         }
   
      // Ciclo con las opciones
      while(ApI<LonIma)
         { 
         int oper=InfIma[ApI++];
         
         // Si hay operaciones distintas a la 50, 60 y 61
         // la imagen de estructura no puede ser modificada
         if(oper!=50&&oper!=60&&oper!=61) SiMod=false;
        
         switch(oper)
            {
            case  10:            // Configuracion grafica de termograma
               // The first of operations 10, 20 or 50 fixes the geometry base; later ones never
               // change it.
               if(imabase==0) imabase=1;
               OpPM=false;
               tipo=InfIma[ApI++];
               int ncar=InfIma[ApI++];
               // Each text is a count byte followed by that many bytes, which ApI then skips.
               Sisinf.ConvX(ncar,InfIma,ApI);ApI=ApI+ncar;
               ncar=InfIma[ApI++];
               Sisinf.ConvX(ncar,InfIma,ApI);ApI=ApI+ncar;
               ncar=InfIma[ApI++];
               Sisinf.ConvX(ncar,InfIma,ApI);ApI=ApI+ncar;
               ncar=InfIma[ApI++];
               Sisinf.ConvX(ncar,InfIma,ApI);ApI=ApI+ncar;
               break;
            case  11:            // Definicion del previo a marca
               if(imabase==1)return 51;
               OpPM=true;
               ApI=ApI+8;
               break;
            case  12:            // color de los marcos por dato
               ApI=ApI+1;
               break;
            case  13:            // Color del marco delimitador
               ApI=ApI+1;
               break;
            case  14:            // color de fondo del marco delimitador
               ApI=ApI+6;
               break;
            case  15:            // Informacion de las series
               if(tipo==1) return 52;   // En polar no se pide
               numser++;
               // Data seen before the first series is an error; when the second series starts,
               // totdat still holds the first series' count, which later series must match unless
               // tipo is 4.
               if(numser==1&&totdat>0) return 53;
               if(numser==2)totdat1=totdat;
               if(numser>2&&totdat1!=totdat&&tipo!=4)return 54;
               totdat=0;
               ncar=InfIma[ApI++];
               Sisinf.ConvX(ncar,InfIma,ApI);ApI=ApI+ncar;
               ApI=ApI+2;
               break;
            case  16:            // Informacion de los datos
               totdat++;
               ApI=ApI+13;
               ncar=InfIma[ApI++];
               Sisinf.ConvX(ncar,InfIma,ApI);ApI=ApI+ncar;
               if(numser==0&&ncar==0)return 55;
               if(numser==1&&ncar==0)return 56;
               ApI=ApI+2;
               // A mark number is two base-100 digit bytes, so 12,34 gives 1234; Java bytes are
               // signed, so a byte over 127 makes it negative and RevNumMarca rejects it.
               int nummar=InfIma[ApI++]*100+InfIma[ApI++];
               if(RevNumMarca(1,nummar,ValMarca))return 60;
               break;
            case  17:            // Salida de la informacion del dato
               // At the exit, the last series' count is checked against the first series, since no
               // further operation 15 will do it.
               if(numser>1&&totdat1!=totdat&&tipo!=4)return 57;
               // Without a coordinate base, an operation 11 must have come after the last
               // operation 10, which clears OpPM.
               if(imabase!=1&&!OpPM)return 58;
               break;
            case  18:            // Configuracion dibujo de rectangulos
               ApI=ApI+7;
               break;
            case  20:            // Previo a la marca
               if(imabase==0)imabase=2;
               ApI=ApI+5;
               break;
            case  21:            // Salida del dibujo de rectangulo
               ApI=ApI+12;
               break;
            case  22:            // Definicion de la marca
               ApI=ApI+15;
               nummar=InfIma[ApI++]*100+InfIma[ApI++];
               if(RevNumMarca(1,nummar,ValMarca))return 61;
               break;
            case  23:            // Definicion de textos en posicion
               ApI=ApI+11;
               nummar=InfIma[ApI++]*100+InfIma[ApI++];
               if(RevNumMarca(1,nummar,ValMarca))return 62;
               break;
            case  24:            // Impresion de texto con dato
               ApI=ApI+13;
               nummar=InfIma[ApI++]*100+InfIma[ApI++];
               if(RevNumMarca(1,nummar,ValMarca))return 63;
               break;
            case  25:            // Impresion de texto en posicion
               ApI=ApI+15;
               nummar=InfIma[ApI++]*100+InfIma[ApI++];
               if(RevNumMarca(1,nummar,ValMarca))return 64;
               break;
            case  26:            // Grafica de barras horizontal xxx
               ApI=ApI+5;
               ncar=InfIma[ApI++];
               Sisinf.ConvX(ncar,InfIma,ApI);ApI=ApI+ncar;
               ApI=ApI+8;
               break;
            case  27:            // delimitacion de una grafica dentro
               ApI=ApI+1;
               break;
            case  28:            // delimitacion de una grafica dentro
               ApI=ApI+3;
               break;
            case  50:            // Inicio de la imagen de estructura
               if(imabase==0) imabase=3;
               ApI=ApI+1;
               lon=InfIma[ApI++]*1000000+InfIma[ApI++]*10000
         			+InfIma[ApI++]*100+InfIma[ApI++];
               // The nested block is skipped whole by its length; its contents are not checked.
               ApI=ApI+lon;
               break;
            case  51:            // Configura las series X, Y
               if(imabase==1)return 59;
               ApI=ApI+10;
               nummar=InfIma[ApI++]*100+InfIma[ApI++];
               if(RevNumMarca(1,nummar,ValMarca))return 65;
               ApI=ApI+1;
               lon=InfIma[ApI++]*1000000+InfIma[ApI++]*10000
         			+InfIma[ApI++]*100+InfIma[ApI++];
               ApI=ApI+lon;
               break;
            case  52:            // configuracion de textos en x
               ApI=ApI+8;
               break;
            case  53:            // delimitacion
               ApI=ApI+1;
               break;
            case  54:            // defincion de eje
               ApI=ApI+2;
               break;
            case  60:            // Definicion del punto expecial
               nummar=InfIma[ApI++]*100+InfIma[ApI++];
               if(RevNumMarca(1,nummar,ValMarca))return 65;
               ApI=ApI+8;
               break;
            case  61:            // Definicion de la ventana de pintado
               ApI=ApI+10;
               break;
            case  62:            // Definicion de dato con lineas
               nummar=InfIma[ApI++]*100+InfIma[ApI++];
               if(RevNumMarca(2,nummar,ValMarca))return 66;
               ncar=InfIma[ApI++];
               Sisinf.ConvX(ncar,InfIma,ApI);ApI=ApI+ncar;
               ApI=ApI+7;
               break;
            case  63:            // Definicion de las marcas
               nummar=InfIma[ApI++]*100+InfIma[ApI++];
               if(RevNumMarca(2,nummar,ValMarca))return 67;
               break;
            case  64:            // Salida de la ventana
               break;
            case  65:            // Final de la definicion de serie 
               ApI=ApI+2;
               lon=InfIma[ApI++]*1000000+InfIma[ApI++]*10000
         			+InfIma[ApI++]*100+InfIma[ApI++];
               ApI=ApI+lon;
               break;
            default:return 4;
            }
         }
         
      // Every operation must consume exactly its payload; ending past the header length means a
      // miscounted width or a truncated image.
      if(ApI!=LonIma) return 5;
      // Zero means the image passed; any other value is the error code.
      return 0;
      }

   // Revisa si un numero de marca es correcto
   private boolean RevNumMarca(int OpR,int nummar,boolean[] ValMarca)
      {
      // With 9999 as the top, an index into the 10000-entry table stays in bounds.
      final int MAXNUMMAR=9999;
      if(nummar<0||nummar>MAXNUMMAR)return true;
		// Mark 0 is always accepted and never recorded, so it may repeat.
		if(nummar==0)return false;
      if(OpR==1)
         {
         // Mode 1 registers a number; using it twice is an error.
         if(ValMarca[nummar])return true;
         ValMarca[nummar]=true;
         return false;
         }
      if(OpR==2)
         {
         // Mode 2 requires a number already registered by mode 1, so definition order matters.
         if(ValMarca[nummar])return false;
         return true;
         }
      // Any other mode is an error.
      return true;
      }
   }
